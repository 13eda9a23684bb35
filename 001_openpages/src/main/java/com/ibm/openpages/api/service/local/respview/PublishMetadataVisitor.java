/*
 * Walks a response view or dashboard view tree, moving localized labels off each node into one map
 * keyed by the node's i18N key plus a suffix, then writes that map out when the view itself is
 * visited. The node hooks visitBase, visitGuidance, visitField and visitDashboardWidget fill
 * i18NKeysLabels, set changed and record a "labels" change on the node. They also null the node's
 * label lists, whether or not anything was collected. visitView also pushes any gathered
 * display-type attributes onto the matching property types in one batched update. Both view hooks
 * then mark the view's metadata as published. The maps are never cleared, so state builds up
 * across every node this instance visits.
 */
package com.ibm.openpages.api.service.local.respview;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.IDisplayTypeAttributes;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.respview.ILabel;
import com.ibm.openpages.api.respview.RespViewFieldType;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.metadata.DisplayTypeAttributesImpl;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.metadata.PropertyTypeNotFoundException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.ListUtils;

public class PublishMetadataVisitor extends AbstractRespViewNodeVisitor {

    private boolean changed = false;
    private boolean sysView = false;
    
    /**
     * Maps an i18N key (the node key, or the key plus ".helpTopic", ".helpText", ".link" or
     * ".text") to its labels. The first entry is a LabelImpl built with null and the default text,
     * followed by the node's own labels.
     */
    private Map<String, List<ILabel>> i18NKeysLabels = new HashMap<>();
    /**
     * Display-type attributes per field id; a null value makes visitView clear the stored content
     * on that property type.
     */
    private Map<Id, IDisplayTypeAttributes> dtAttrs = new HashMap<>();
    
    public boolean isChanged() {
        return changed;
    }

    @Override
    protected void visitBase(RespViewBaseImpl base) {
        if (base.nameLabels != null && !base.getNameLabels().isEmpty()) {

            // Example: a default name "Risk" with one label for another locale becomes
            // [LabelImpl(null, "Risk"), that label] under the node's i18N key.
            List<ILabel> nameLabelsWithDefault = new ArrayList<>();
            nameLabelsWithDefault.add(0, new LabelImpl(null, base.getNameLabel()));
            nameLabelsWithDefault.addAll(base.getNameLabels());
            i18NKeysLabels.put(base.getI18NKey(), nameLabelsWithDefault);
            changed = true;
            base.propertyChanged("labels");
        }
        // clear up the initialized labels
        base.nameLabel = null;
        base.nameLabels = null;
    }
    
    @Override
    public void preVisitView(RespViewImpl view) {
        super.preVisitView(view);
        sysView = view.isSuppliedByVendor();
    }    

	@Override
	public void visitView(RespViewImpl view) {
		super.visitView(view);
		if (!dtAttrs.isEmpty()) {			
			List<PropertyType> propertyTypes = new ArrayList<>();
			try {
				MetaDataService sdkMS = view.session.getMetaDataService();
				for (Id fieldId : dtAttrs.keySet()) {
					IDisplayTypeAttributes attrs = dtAttrs.get(fieldId);
					PropertyType pType = sdkMS.getPropertyType(Helper.convert(PropertyTypeId.class, fieldId));
					// The update works on a clone, so the object the service returned is not
					// altered before the batched update call.
					pType = (PropertyType) pType.clone();
					pType.setDtAttrContent(attrs != null ? ((DisplayTypeAttributesImpl)attrs).serializeToJson() : null);
					propertyTypes.add(pType);
				}

				// All field changes go out in one update call, and only after every lookup has
				// succeeded. A missing property type throws before anything is written.
				sdkMS.updatePropertyTypes(propertyTypes.toArray(new PropertyType[0]));
			} catch (IOException | OpenpagesServiceException | OpenpagesSessionException | PropertyTypeNotFoundException e) {
	            throw new OpenPagesException("failed to publish the field definition changes of a view:" + view.name, e);
			}
		}
		
        if (!i18NKeysLabels.isEmpty()) {
            try {
                RespViewUtil.persistRespViewI18NKeysLabels(i18NKeysLabels, view.session);
            } catch (Exception e) {
                throw new OpenPagesException("failed to persist the application Key or Strings for the view", e);
            }
        }
        
        // Reached only when both writes above succeed, since either failure throws first.
        view.publishedMetaData = true;
	}    
    
    @Override
    public void visitGuidance (RespViewGuidanceImpl guidance) {
        super.visitGuidance(guidance);
        publishHelperLabels (guidance);
    }
    
    
    private void publishHelperLabels (RespViewGuidanceImpl guidance) {
        if (guidance.helpTopicLabels != null && !guidance.getHelpTopicLabels().isEmpty()) {
            // The default topic text is placed ahead of the localized labels, and the inline
            // helpTopic is cleared only when labels were moved.
            i18NKeysLabels.put(guidance.getI18NKey() + ".helpTopic",
                ListUtils.union(Arrays.asList(new LabelImpl(null, guidance.getHelpTopic())), guidance.getHelpTopicLabels()));
            changed = true;
            guidance.propertyChanged("labels");
            guidance.helpTopic = null;
        }
        // Cleared even when the list is empty, so an empty label list is dropped without writing a
        // key.
        guidance.helpTopicLabels = null;

        if (guidance.helpTextLabels != null && !guidance.getHelpTextLabels().isEmpty()) {
            i18NKeysLabels.put(guidance.getI18NKey() + ".helpText",
                ListUtils.union(Arrays.asList(new LabelImpl(null, guidance.getHelpText())), guidance.getHelpTextLabels()));
            changed = true;
            guidance.propertyChanged("labels");
            guidance.helpText = null;
        }
        guidance.helpTextLabels = null;
    }
    
    
    @Override
    public void visitField(RespViewFieldImpl field) {
        super.visitField(field);
        
        if (field.getFieldType().equals(RespViewFieldType.help)) {
            // Only help-type fields carry guidance text; the field is passed as the
            // RespViewGuidanceImpl type it extends.
            publishHelperLabels (field);
        }
    }

    @Override
    public void preVisitDashboardView(DashboardViewImpl view) {
        super.preVisitDashboardView(view);
        sysView = view.isSuppliedByVendor();
    }

    @Override
    public void visitDashboardView(DashboardViewImpl view) {
        super.visitDashboardView(view);

        if (!i18NKeysLabels.isEmpty()) {
            try {
                RespViewUtil.persistRespViewI18NKeysLabels(i18NKeysLabels, view.session);
            } catch (Exception e) {
                throw new OpenPagesException("failed to persist the application Key or Strings for the view", e);
            }
        }

        // Dashboard views carry no display-type attributes here, so only labels are persisted
        // before marking the view published.
        view.publishedMetaData = true;
    }

    @Override
    public void visitDashboardWidget(DashboardWidgetImpl widget) {
        super.visitDashboardWidget(widget);

        if (widget.linkLabels != null && !widget.getLinkLabels().isEmpty()) {
            i18NKeysLabels.put(widget.getI18NKey() + ".link",
                ListUtils.union(Arrays.asList(new LabelImpl(null, RespViewUtil
                    .retrieveEN_USLabelFromListOfLabels(widget.getLinkLabels()).getValue())), widget.getLinkLabels()));
            changed = true;
            widget.propertyChanged("labels");
            // The inline link text is dropped only when labels were moved; the list itself is
            // cleared unconditionally below.
            widget.label = null;
        }
        widget.linkLabels = null;

        if (widget.textLabels != null && !widget.getTextLabels().isEmpty()) {
            i18NKeysLabels.put(widget.getI18NKey() + ".text",
                ListUtils.union(Arrays.asList(new LabelImpl(null, RespViewUtil
                    .retrieveEN_USLabelFromListOfLabels(widget.getTextLabels()).getValue())), widget.getTextLabels()));
            changed = true;
            widget.propertyChanged("labels");
            widget.text = null;
        }
        widget.textLabels = null;
    }
}
