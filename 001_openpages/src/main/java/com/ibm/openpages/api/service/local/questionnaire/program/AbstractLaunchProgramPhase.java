package com.ibm.openpages.api.service.local.questionnaire.program;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.local.questionnaire.QuestionnaireConstants;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.sdk.admin.process.ExternalProcessException;
import com.openpages.sdk.common.ErrorMessageId;
import com.openpages.sdk.common.IOpenpagesException;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.i18n.I18NStringKey;
import com.openpages.sdk.i18n.KeyId;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Abstract phase of the Launch Program process. Each implementation class must implement the {@link #process(LaunchProgramContext)} method.
 */
public abstract class AbstractLaunchProgramPhase implements Serializable, LaunchProgramAppStrings
{
   private static final long serialVersionUID = 2342854972695751821L;

   /**
    * assignedPercent is this phase's share of the overall progress; updateProcess scales
    * sub-percentages by it and adds the result to the context's last completed percent.
    */
   protected AbstractLaunchProgramPhase( int assignedPercent )
   {
      _assignedPercent = assignedPercent;
   }

   protected final int getAssignedPercent()
   {
      return _assignedPercent;
   }

   /**
    * Processes tasks assigned to this phase
    * 
    * @param context the context objects which contains the parameters and state information for this process
    * @throws Exception 
    */
   protected abstract void process( LaunchProgramContext context ) throws Exception;


   /**
    * Picks an error id from the cause: a non-null OpenPagesException code other than -2, else the
    * error id of an IOpenpagesException's message, else null. It always throws.
    */
   protected static final void fail( LaunchProgramContext context, String keyValue, List< String > params, Throwable t ) throws Exception
   {
      ErrorMessageId id = null;
      if ( t instanceof OpenPagesException && ( (OpenPagesException) t ).getCode() != null
         && ( (OpenPagesException) t ).getCode().getCode() != -2 )
      {
         id = new ErrorMessageId( ( (OpenPagesException) t ).getCode().getCode() );
      }
      else if ( t instanceof IOpenpagesException && ( (IOpenpagesException) t ).getErrorMessage() != null )
      {
         id = ( (IOpenpagesException) t ).getErrorMessage().getErrorId();
      }
      fail( context, keyValue, params, t, id );
   }

   /**
    * Fails ths process with a specific error message id
    * 
    * @param context the context objects which contains the parameters and state information for this process
    * @param keyValue message key id in the resource bundle for error message to log
    * @param params paren placeholder value for replacement in message for the arguments passed on message
    * @param t the reason for the failure (may be null).  The exception will be wrapped.
    * @param id the error message id to use
    * @throws Exception always: an {@link ExternalProcessException} with the cause set to the specified argument
    */
   protected static final void fail( LaunchProgramContext context, String keyValue, List< String > params, Throwable t,
                                     ErrorMessageId id )
      throws Exception
   {
      I18NService i18n = context.getSession().getI18NService();
      // A null params list is treated as empty, so both the formatted message and the exception
      // get a list.
      params = ( params != null ) ? params : Collections.<String> emptyList();
      String msg = MessageFormat.format( getKeyValue( keyValue, i18n ), params.toArray() );
      // The error is logged only when there is a cause; the exception is thrown either way.
      if ( t != null )
      {
         LoggerFactory.getLogger().error( msg, t );
      }
      ExternalProcessException epe = new ExternalProcessException( msg, getKeyId( keyValue, i18n ), params, t, id );

      throw epe;
   }

   /**
    * Update the process log with a warning.  Does not fail the process.
    * 
    * @param context the context objects which contains the parameters and state information for this process
    * @param subProcessPercentage percentage complete applied towards the agent.
    * @param keyValue message key id in the resource bundle for warning message to log
    * @param params paren placeholder value for replacement in message for the arguments passed on message
    */
   protected final void warn( LaunchProgramContext context, int subProcessPercentage, String keyValue, List< String > params )
      throws Exception
   {
      // Normalized here because updateProcess formats with parameters.toArray() and does no null
      // check of its own.
      params = ( params != null ) ? params : Collections.<String> emptyList();

      // The warning goes to the parent process log first, then to the application log.
      updateProcess( context, 9, keyValue, subProcessPercentage, params );

      I18NService i18n = context.getSession().getI18NService();
      String msg = MessageFormat.format( getKeyValue( keyValue, i18n ), params.toArray() );

      LoggerFactory.getLogger().warn( msg );
   }

   /**
    * Logs an information to the process log, indicating how much progress was completed since the last reported value.
    * 
    * @param context the context objects which contains the parameters and state information for this process
    * @param logLevel the process log level
    * @param subProcessPercentage percentage complete applied towards the agent.
    */
   protected final void updateProcess( LaunchProgramContext context, final int logLevel, final int subProcessPercentage )
      throws Exception
   {
      // Without a parent process nothing is reported and _completedPercent is left unchanged.
      if ( context.getParentProcess() != null )
      {
         // calculate the total percentage (offset percentage from previous agent plus contribution from this agent)
         int totPercentComplete =
            context.getLastCompletedPercent() + subProcessPercentage * _assignedPercent / 100;
         // Only forward progress is logged. The delta is measured from the larger of the previous
         // phases' total and this phase's last report. With 40, -1 and 55 it logs 15.
         if ( totPercentComplete > _completedPercent )
         {
            context.getParentProcess().log( logLevel,
                                            totPercentComplete
                                               - Math.max( context.getLastCompletedPercent(), _completedPercent ) );

            _completedPercent = totPercentComplete;
         }
      }
   }

   /**
    * Logs an information to the process log, indicating how much progress was completed since the last reported value
    * and associating a message.
    * 
    * @param context the context objects which contains the parameters and state information for this process
    * @param logLevel the process log level
    * @param keyValue message key id in the resource bundle for agent message to log
    * @param subProcessPercentage percentage complete applied towards this agent
    * @param parameters paren placeholder value for replacement in message for the arguments passed on message 
    */
   protected final void updateProcess( LaunchProgramContext context, final int logLevel, final String keyValue,
                                       int subProcessPercentage, List< String > parameters )
      throws Exception
   {
      if ( context.getParentProcess() != null )
      {
         // calculate the total percentage (offset percentage from previous agent plus contribution from this agent)
         int totPercentComplete =
            context.getLastCompletedPercent() + subProcessPercentage * _assignedPercent / 100;

         I18NService i18n = context.getSession().getI18NService();
         // Unlike the overload above, this posts whenever there is a parent process. The delta can
         // be zero or negative, and _completedPercent takes the new total either way.
         context.getParentProcess()
            .update( logLevel,
                     MessageFormat.format( getKeyValue( keyValue, i18n ), parameters.toArray() ),
                     totPercentComplete - Math.max( context.getLastCompletedPercent(), _completedPercent ),
                     getKeyId( keyValue, i18n ),
                     parameters );

         _completedPercent = totPercentComplete;
      }
   }


   private static String getKeyValue( String keyValue, I18NService i18n ) throws Exception
   {
      // The key is looked up again on every call; getKeyId does the same.
      I18NStringKey key = i18n.getKey( keyValue );

      return key.getKeyValue();
   }

   private static KeyId getKeyId( String keyValue, I18NService i18n ) throws Exception
   {
      I18NStringKey key = i18n.getKey( keyValue );

      return key.getKeyId();
   }

   /**
    * <p>The field supplied is first checked for null value. Second it checks for field reading access.
    * </p>
    * 
    * @param <T> the return type is a IField based on the fieldClass.
    * @param source the IGRCObject
    * @param fieldName the field name
    * @param filedClass the field class definition 
    * @return a readable field, or null if the object has no such field
    */
   @SuppressWarnings( "unchecked" )
   <T extends IField> T getField( IGRCObject source, String fieldName, Class< T > filedClass )
   {
      // Returns null when the object has no such field, so callers that dereference the result
      // need the field to exist. An unreadable field throws OpenPagesException instead.
      T resultField = null;
      final IField field = source.getField( fieldName );
      if ( field != null )
      {
         if ( field.canRead() == false )
         {
            throw new OpenPagesException( QuestionnaireConstants.ERROR_CODE_FIELD_ACCESS_DENIED,
               Arrays.<Object> asList( source.getName(),
                  source.getType().getLocalizedLabel(),
                  field.getFieldDefinition().getLocalizedLabel() ) );
         }
         // Unchecked cast: a field of another class fails with ClassCastException where the caller
         // uses it as T.
         resultField = (T) field;
      }
      return resultField;
   }

   private final int _assignedPercent;
   /**
    * Starts at -1 so the first report is measured from the context's last completed percent.
    */
   private int _completedPercent = -1;
}
