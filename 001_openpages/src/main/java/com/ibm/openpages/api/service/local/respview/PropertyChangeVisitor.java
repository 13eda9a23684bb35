/*
 * Walks a view tree either to clear each node's record of changed properties or to detect changes.
 * In the detecting modes hasChanges is OR-ed across nodes and isDone turns true once a change is
 * found, so the walk may stop early. In view-content mode the view node counts only sections or
 * view content changes.
 */
package com.ibm.openpages.api.service.local.respview;

public class PropertyChangeVisitor extends AbstractRespViewNodeVisitor {
    
    public enum VisitorType {
        CLEAR,
        HAS_CHANGES,
        // the view's sections or view content changed
        HAS_VIEWCONTENT_CHANGES;
    }
    
    final VisitorType type;
    boolean hasChanges = false;
    
    public PropertyChangeVisitor(VisitorType type) {
        this.type = type;
    }

    @Override
    public boolean isDone()
    {
        // Never true in CLEAR mode, so clearing reaches the whole tree.
        return (VisitorType.HAS_CHANGES.equals(type) || VisitorType.HAS_VIEWCONTENT_CHANGES.equals(type)) && hasChanges;
    }
    
    public boolean hasChanges() {
        return hasChanges;
    }
    
    @Override
    protected void visitBase(RespViewBaseImpl base) {
        switch (type) {
            case CLEAR:
                base.changedNames = null;
                break;
            case HAS_CHANGES:
            case HAS_VIEWCONTENT_CHANGES:
                hasChanges |= base.getChangedProperties().size() > 0;
                break;
        }
    }
    
    @Override
    public void visitView( RespViewImpl view ) {
        // visitBase is skipped for the view itself in this mode, so its other changed properties
        // are ignored.
        if (VisitorType.HAS_VIEWCONTENT_CHANGES.equals(type)) {
            hasChanges |= view.getChangedProperties().contains("sections");
            hasChanges |= view.getChangedProperties().contains("viewContent");
        }
        else {
            super.visitView( view );
        }
    }

}
