// Part of the platform stand-in: which profiles each user may use, which one each prefers, and profile changes.
package com.openpages.sdk.admin.objectprofile;

import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.security.ActorId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ProfileAssignments {

    private static final Map<ActorId, Set<ObjectProfileId>> PROFILES = new HashMap<ActorId, Set<ObjectProfileId>>();
    private static final Map<ActorId, ObjectProfileId> PREFERRED = new HashMap<ActorId, ObjectProfileId>();

    private ProfileAssignments() {
    }

    public static synchronized void associate(ActorId actorId, ObjectProfileId profileId) {
        ObjectProfileCache.getProfile(profileId);
        Set<ObjectProfileId> ids = PROFILES.get(actorId);
        if (ids == null) {
            ids = new LinkedHashSet<ObjectProfileId>();
            PROFILES.put(actorId, ids);
        }
        ids.add(profileId);
        ObjectProfileCache.touch();
    }

    public static synchronized void disassociate(ActorId actorId, ObjectProfileId profileId) {
        Set<ObjectProfileId> ids = PROFILES.get(actorId);
        if (ids != null) {
            ids.remove(profileId);
        }
        if (profileId.equals(PREFERRED.get(actorId))) {
            PREFERRED.remove(actorId);
        }
        ObjectProfileCache.touch();
    }

    /** The profiles associated with a user; the default profile where none is. */
    public static synchronized List<ObjectProfile> getProfiles(ActorId actorId, boolean onlyEnabled) {
        List<ObjectProfile> found = new ArrayList<ObjectProfile>();
        Set<ObjectProfileId> ids = PROFILES.get(actorId);
        if (ids == null || ids.isEmpty()) {
            found.add(ObjectProfileCache.getDefaultProfile());
        }
        else {
            for (ObjectProfileId id : ids) {
                found.add(ObjectProfileCache.getProfile(id));
            }
        }
        if (onlyEnabled) {
            for (int i = found.size() - 1; i >= 0; i--) {
                if (found.get(i).getIsDisabled()) {
                    found.remove(i);
                }
            }
        }
        return found;
    }

    public static synchronized ObjectProfile getPreferred(ActorId actorId) {
        ObjectProfileId id = PREFERRED.get(actorId);
        return id != null ? ObjectProfileCache.getProfile(id) : ObjectProfileCache.getDefaultProfile();
    }

    public static synchronized void setPreferred(ActorId actorId, ObjectProfileId profileId) {
        ObjectProfileCache.getProfile(profileId);
        PREFERRED.put(actorId, profileId);
        ObjectProfileCache.touch();
    }

    public static void setDisabled(ObjectProfileId profileId, boolean disabled) {
        ObjectProfileCache.getProfile(profileId).setIsDisabled(disabled);
        ObjectProfileCache.touch();
    }

    /**
     * Checks, and unless only validating makes, copies of a view into the same object type of other
     * profiles. A view of the same name and view type in a target is reported (with no view type
     * name) and replaced by the copy; one of another view type (reported with its view type name)
     * and a target without the object type stop the copy into that target, and only they are
     * reported by a copy. Fields the target's object type lacks are reported and left out.
     */
    public static synchronized Map<ObjectProfileId, List<CopyProfileViewValidationError>> copyView(
            ObjectProfileId sourceProfileId, ProfileViewId viewId, ProfileObjectTypeId objectTypeId,
            List<ObjectProfileId> targetProfileIds, boolean validateOnly) {
        ObjectProfile source = ObjectProfileCache.getProfile(sourceProfileId);
        ProfileObjectType sourceType = null;
        for (ProfileObjectType candidate : source.getObjectTypes()) {
            if (candidate.getObjectTypeId().equals(objectTypeId)) {
                sourceType = candidate;
            }
        }
        IProfileView view = sourceType == null ? null : sourceType.getView(viewId);
        if (!(view instanceof FieldView)) {
            throw new IllegalArgumentException("No field view " + viewId + " in object type " + objectTypeId);
        }
        Map<ObjectProfileId, List<CopyProfileViewValidationError>> results =
                new HashMap<ObjectProfileId, List<CopyProfileViewValidationError>>();
        for (ObjectProfileId targetId : targetProfileIds) {
            List<CopyProfileViewValidationError> errors = new ArrayList<CopyProfileViewValidationError>();
            ProfileObjectType targetType = ObjectProfileCache.getProfile(targetId).getObjectType(sourceType.getContentTypeId());
            if (targetType == null) {
                errors.add(new CopyProfileViewValidationError(CopyProfileViewValidationErrorType.PROFILE_OBJECT_TYPE_NOT_INCLUDED,
                        sourceType.getName(), view.getName(), view.getViewTypeName(), null, null));
            }
            else {
                IProfileView existing = targetType.getView(view.getName());
                boolean otherType = existing != null && !existing.getViewTypeName().equals(view.getViewTypeName());
                if (existing != null) {
                    errors.add(new CopyProfileViewValidationError(CopyProfileViewValidationErrorType.PROFILE_VIEW_EXISTS,
                            sourceType.getName(), view.getName(), otherType ? existing.getViewTypeName() : null, null, null));
                }
                for (ProfileFieldOrder field : ((FieldView) view).getFields()) {
                    if (targetType.getField(field.getPropertyTypeId()) == null) {
                        PropertyTypeField missing = (PropertyTypeField) sourceType.getField(field.getPropertyTypeId());
                        errors.add(new CopyProfileViewValidationError(CopyProfileViewValidationErrorType.FIELD_NOT_INCLUDED,
                                sourceType.getName(), view.getName(), view.getViewTypeName(), missing.getName(), null));
                    }
                }
                if (!validateOnly) {
                    errors.clear();
                    if (otherType) {
                        errors.add(new CopyProfileViewValidationError(CopyProfileViewValidationErrorType.PROFILE_VIEW_EXISTS,
                                sourceType.getName(), view.getName(), existing.getViewTypeName(), null, null));
                    }
                    else {
                        targetType.getViews().remove(existing);
                        targetType.getViews().add(copy((FieldView) view, targetType, existing != null && existing.getIsDefault()));
                        ObjectProfileCache.touch();
                    }
                }
            }
            results.put(targetId, errors);
        }
        return results;
    }

    private static FieldView copy(FieldView view, ProfileObjectType targetType, boolean isDefault) {
        FieldView copy = new FieldView(targetType.getObjectTypeId(), view.getName(), view.getDescription(),
                view.getViewTypeId(), view.getViewTypeName(), isDefault);
        for (ProfileSection section : view.getSections()) {
            ProfileSection sectionCopy = new ProfileSection(section.getProfileSectionId(), section.getName());
            for (PropertyTypeId propertyTypeId : section.getPropertyTypeIds()) {
                if (targetType.getField(propertyTypeId) != null) {
                    sectionCopy.getPropertyTypeIds().add(propertyTypeId);
                }
            }
            copy.getSections().add(sectionCopy);
        }
        for (ProfileFieldOrder field : view.getFields()) {
            if (targetType.getField(field.getPropertyTypeId()) == null) {
                continue;
            }
            copy.getFields().add(new ProfileFieldOrder(targetType.getField(field.getPropertyTypeId()).getFieldId(),
                    field.getPropertyTypeId(), field.getProfileSectionId(), field.getObjectOrder(), field.getIsReadOnly(),
                    field.getIsVisible(), field.getIsCompactMode(), field.getColumnWidth()));
        }
        return copy;
    }
}
