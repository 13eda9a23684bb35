package com.ibm.openpages.service.query;

import com.openpages.aurora.service.common.AuroraException;
import com.openpages.sdk.LoginOptions;
import com.openpages.sdk.Openpages;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.repository.RepositoryStore;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceLock;
import com.openpages.sdk.repository.SetId;
import com.openpages.sdk.security.ActorId;

import java.util.ArrayList;
import java.util.List;

/**
 * Test fixtures: a signed-in session, and objects saved in the platform's repository, which writes
 * each object it saves into the reporting tables.
 */
public final class ReportingFixture {

  private ReportingFixture() {
  }

  private static OpenpagesSession session;

  public static synchronized OpenpagesSession signIn() throws Exception {
    if (session == null) {
      session = Openpages.getInstance("local", "local").createSession("OpenPagesAdministrator", "OpenPages.Admin1",
          new LoginOptions());
      session.getRepositoryService().getResourceId("/");
    }
    return session;
  }

  private static RepositoryStore.Caller caller() throws Exception {
    OpenpagesSession session = signIn();
    return new RepositoryStore.Caller(session.getUserName(), new ActorId(session.getAuroraSession().getUserId().getId()));
  }

  /**
   * Saves an object of the type in its type's folder, with its name and the given fields ("Field
   * Group.Field" to value); the repository writes it into the reporting tables.
   */
  public static long save(String typeName, String name, Object... fieldsAndValues) throws Exception {
    ContentTypeId type = MetadataCache.getContentType(typeName).getContentTypeId();
    Resource resource = new Resource();
    resource.setName(name);
    resource.setContentTypeId(type);
    resource.setParentFolderId(MetadataCache.getRootFolder(type).getResourceId());
    Resource created = RepositoryStore.getInstance().create(resource, null, caller());
    if (fieldsAndValues.length > 0) {
      for (int i = 0; i < fieldsAndValues.length; i += 2) {
        created.setPropertyValue(MetadataCache.getPropertyType((String) fieldsAndValues[i]).getPropertyTypeId(),
            fieldsAndValues[i + 1]);
      }
      RepositoryStore.getInstance().update(created, null, false, caller());
    }
    return created.getResourceId().getId();
  }

  /** Associates the child with the parent in the default set. */
  public static void associate(long parentId, long childId) throws Exception {
    signIn().getRepositoryService().addAssociationsToSet(new SetId(RepositoryStore.DEFAULT_SET),
        new ResourceId(parentId), List.of(new ResourceId(childId)));
  }

  /** Locks the object. */
  public static void lock(long id) throws Exception {
    ResourceLock lock = new ResourceLock();
    lock.setResourceId(new ResourceId(id));
    signIn().getRepositoryService().lockTree(new SetId(RepositoryStore.DEFAULT_SET), lock, null);
  }

  /** The values of the named column, row by row, as text. */
  public static List<String> column(IRepositoryRowSet rows, String name) {
    List<String> values = new ArrayList<>();
    for (IRepositoryRow row : rows) {
      for (IRepositoryColumn column : row) {
        if (column.getName().equals(name)) {
          values.add(String.valueOf(column.getProperty().getValue()));
        }
      }
    }
    return values;
  }

  /** The error codes along the causes of a failure, outermost first. */
  public static List<Integer> codes(Throwable failure) {
    List<Integer> codes = new ArrayList<>();
    for (Throwable t = failure; t != null; t = t.getCause()) {
      if (t instanceof AuroraException && ((AuroraException) t).getErrorCode() != 0) {
        codes.add(((AuroraException) t).getErrorCode());
      }
    }
    return codes;
  }
}
