package com.ibm.openpages.api.service.local.workflow;

import com.ibm.openpages.api.workflow.IWFObjectsEval;

import org.antlr.runtime.tree.Tree;

/**
 * 
 * Base class for evaluation visitors; all visit methods do nothing by default
 *
 */
public abstract class AbstractWFEvalVisitor {
  /**
   * Subclasses override only the callbacks they need; the others remain no-ops.
   */
  public void visit(IWFObjectsEval objectsEval) {
    
  }
  
  public void visitAttrs(String attr) {
    
  }
  
  public void visitCalcTree(Tree tree) {
    
  }  
}
