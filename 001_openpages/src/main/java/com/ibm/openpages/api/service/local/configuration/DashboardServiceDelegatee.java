/*
 * Copies the published dashboards of one object profile onto another profile. A local service
 * factory is built around the held session and the target profile, and the source dashboards are
 * found by profile id. Each one that has a published version is rebuilt under the target profile
 * with copied settings and tabs, then created, updated when its metadata publish step asks for it,
 * and has its draft content published. Dashboards without a published version are skipped and do
 * not advance the name counter.
 */
package com.ibm.openpages.api.service.local.configuration;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.configuration.IConfigurationFactory;
import com.ibm.openpages.api.configuration.IFindOptions;
import com.ibm.openpages.api.configuration.IFindSimpleCondition;
import com.ibm.openpages.api.respview.DashboardList;
import com.ibm.openpages.api.respview.IDashboardTab;
import com.ibm.openpages.api.respview.IDashboardView;
import com.ibm.openpages.api.respview.RespViewState;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.LocalServiceFactory;
import com.ibm.openpages.api.service.local.respview.DashboardTabImpl;
import com.ibm.openpages.api.service.local.respview.DashboardViewImpl;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;

import java.util.ArrayList;
import java.util.List;

public class DashboardServiceDelegatee {
    
    /**
     * Placed into the context of the service factory that each copy builds.
     */
    private OpenpagesSession session;
        
    public DashboardServiceDelegatee(OpenpagesSession session) throws OpenpagesSessionException, OpenpagesServiceException {
        this.session = session;
    }

    public void copyDashboards(ObjectProfileId srcProfileId, ObjectProfile tgtProfile) throws Exception  {
        Context context = new Context();
        context.put(Context.SERVICE_SESSION, session);
        // The target profile goes into the same context, which the new DashboardViewImpl receives
        // below and initialize receives after creation.
        context.put("ObjectProfile", tgtProfile);
        IServiceFactory sf = new LocalServiceFactory(context);
        IConfigurationService cSvc = sf.createConfigurationService();
        
        IConfigurationFactory cF = cSvc.getConfigurationFactory();

        IFindOptions options = cF.createFindOptions();
        // Filters to dashboards whose profileId equals the source profile's id in string form,
        // asking only for the Published state.
        options.setCondition(cF.createFindSimpleCondition("profileId", 
                IFindSimpleCondition.RelationalOp.Equals, false, srcProfileId.toString()));
        DashboardList dashboards = cSvc.getDashboards(options, RespViewState.Published);
        
        // Counts only dashboards that are actually copied, and so drives the target names.
        int pubDashboardCount = 0;
        
        for(IDashboardView srcD : dashboards.getDashboards()) {
            if(srcD.hasPublishedVersion()) {
                pubDashboardCount++;
                // The first copied dashboard takes the target profile's name and later ones get a
                // numeric suffix. With target name Risk and source dashboards A (published), B
                // (not published) and C (published), A becomes Risk and C becomes Risk_2.
                IDashboardView tgtD = new DashboardViewImpl(context, 
                        Helper.convert(tgtProfile.getObjectProfileId()), 
                        (pubDashboardCount >1 ? tgtProfile.getName() + "_" + pubDashboardCount : tgtProfile.getName()));
                tgtD.setDescription(srcD.getDescription());
                tgtD.setEnabled(srcD.isEnabled());
                tgtD.setSuppliedByVendor(srcD.isSuppliedByVendor());
                tgtD.setDefault(srcD.isDefault());
                
                List<IDashboardTab> tabs = new ArrayList<>();
                
                // Each tab is duplicated through DashboardTabImpl's copy constructor, which needs
                // the source tabs to be DashboardTabImpl instances. A dashboard with no tab list
                // gets an empty one.
                if(srcD.getTabs() != null) {
                    for(IDashboardTab srcTab : srcD.getTabs()) {
                        tabs.add(new DashboardTabImpl((DashboardTabImpl)srcTab));
                    }
                }
                
                tgtD.setTabs(tabs);

                // The created dashboard replaces tgtD and is initialized with the context before
                // publishMetadata is consulted. An update is sent only when publishMetadata
                // returns true, and draft content publishing runs last, using the id returned by
                // creation.
                tgtD = ((ConfigurationServiceImpl) cSvc).getConfigurationSvc().createDashboard(tgtD);
                ((DashboardViewImpl)tgtD).initialize(context);
                if (((DashboardViewImpl)tgtD).publishMetadata()) {
                    ((ConfigurationServiceImpl) cSvc).getConfigurationSvc().updateDashboard(tgtD);
                }
                ((ConfigurationServiceImpl) cSvc).getConfigurationSvc().publishDraftDashboardContent(tgtD.getId());
            }
        }
    }
}
