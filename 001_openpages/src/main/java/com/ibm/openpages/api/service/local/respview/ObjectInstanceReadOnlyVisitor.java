/*
 * Marks guidance, section and field nodes as read-only for the object instance, calling each
 * node's setter without invoking the inherited visit handlers.
 */
package com.ibm.openpages.api.service.local.respview;

public class ObjectInstanceReadOnlyVisitor extends AbstractRespViewNodeVisitor {
        
    @Override
    public void visitGuidance( RespViewGuidanceImpl guidance ) {
        guidance.setObjectInstanceReadOnly();
    }

    @Override
    public void visitSection( RespViewSectionImpl section ) {
        section.setObjectInstanceReadOnly();
    }

    @Override
    public void visitField( RespViewFieldImpl field ) {
        field.setObjectInstanceReadOnly();
    }
}
