/*
 * Builds FieldBean descriptions of object fields for the user interface from metadata, display
 * types, profile settings and registry flags, and turns stored property values into values ready
 * for display. The bean-building path runs profileFieldToFieldBean → profileFieldToFieldBeanPojo →
 * propertyToFieldBean, which fills name, label, description and length limits and then calls
 * addPropertyData to add settings for each data type. Display-type constraints, read-only rules,
 * profile order settings and field dependencies are then laid over that base bean. getPropertyData
 * works the other way, mapping a Property value to a string, list, map or CurrencyObjectBean by
 * data type, and updateCurrencyPropertyValue writes a currency bean back into its four
 * sub-properties. The class keeps no state; every method is static and reaches services, locale
 * and registry values through the request.
 */
package com.ibm.openpages.components.common.util;

import com.ibm.openpages.components.common.bean.CurrencyObjectBean;
import com.ibm.openpages.components.common.bean.FieldBean;
import com.ibm.openpages.components.common.bean.OptionBean;
import com.ibm.openpages.components.common.bean.PopupLinkAttributesBean;
import com.openpages.apps.common.admin.AdminClient;
import com.openpages.apps.common.classifier.ClassifierAttributesBean;
import com.openpages.apps.common.classifier.ClassifierUtil;
import com.openpages.apps.common.fielddependency.FieldDependenciesBean;
import com.openpages.apps.common.fielddependency.FieldDependencyBean;
import com.openpages.apps.common.fielddependency.FieldDependencyUtil;
import com.openpages.apps.common.filter.FilterUtil;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.objectprofile.ObjectProfileUtil;
import com.openpages.apps.common.propertyForm.url.UrlField;
import com.openpages.apps.common.ui.WidgetUtil;
import com.openpages.apps.common.user.ActorUtil;
import com.openpages.apps.common.util.BundlePropertyUtil;
import com.openpages.apps.common.util.CurrencyFormat;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.StringConstants;
import com.openpages.apps.common.util.StringUtil;
import com.openpages.aurora.util.HtmlUtils;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.currency.Currency;
import com.openpages.sdk.admin.currency.CurrencyId;
import com.openpages.sdk.admin.currency.CurrencyNotFoundException;
import com.openpages.sdk.admin.currency.ExchangeRate;
import com.openpages.sdk.admin.displaytype.ActorSelector;
import com.openpages.sdk.admin.displaytype.CurrencyType;
import com.openpages.sdk.admin.displaytype.IDisplayType;
import com.openpages.sdk.admin.displaytype.RichText;
import com.openpages.sdk.admin.displaytype.Text;
import com.openpages.sdk.admin.displaytype.TextArea;
import com.openpages.sdk.admin.objectprofile.IProfileObjectField;
import com.openpages.sdk.admin.objectprofile.ProfileFieldId;
import com.openpages.sdk.admin.objectprofile.ProfileFieldOrder;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.objectprofile.PropertyTypeField;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.application.util.ObjectNameUtil;
import com.openpages.sdk.i18n.I18NApplicationString;
import com.openpages.sdk.i18n.I18NContentTypeString;
import com.openpages.sdk.i18n.I18NPropertyTypeString;
import com.openpages.sdk.i18n.LocaleNotFoundException;
import com.openpages.sdk.i18n.OpenpagesLocale;
import com.openpages.sdk.i18n.util.I18NNumberFormatter;
import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.BundleTypeNotFoundException;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.CurrencyPropertyType;
import com.openpages.sdk.metadata.EnumType;
import com.openpages.sdk.metadata.EnumVal;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.repository.CurrencyProperty;
import com.openpages.sdk.repository.Property;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Has no fields; every member is static, so calls from different requests share nothing but the
 * services and registry they read.
 */
public class FieldBeanUtil
{ 
    
    
   /**
    * Converts a PropertyTypeField to a FieldBean
    * 
    * @param ctid ContentTypeId for the object type that the property is on. This can either be the contentTypeId that
    *        the property actually belongs to, or a child content type if we are retrieving it as part of an objectProfile.
    * @param propertyTypeField
    * @param request
    * @return FieldBean
    * @throws Exception
    */
   public static FieldBean profileFieldToFieldBeanPojo( ContentTypeId ctid, PropertyTypeField propertyTypeField, HttpServletRequest request )
      throws Exception
   {
      // Passes true, so this overload always adds the display-type constraints.
      return profileFieldToFieldBeanPojo( ctid, propertyTypeField, request, true );
   }

   /**
    * Looks up the bundle and property type, builds the base bean through propertyToFieldBean, and
    * then overwrites read-only, required, display type and visibility with field-level values.
    * Read-only becomes true if the field flag, the system-field rule or the computed-field rule
    * says so. The required flag set from the property type is replaced by the field's own flag.
    * Passing false skips displayTypeConstraintsToBean, so sizes, URL launcher data, currency
    * labels and actor defaults are not added.
    */
   public static FieldBean profileFieldToFieldBeanPojo( ContentTypeId ctid, PropertyTypeField propertyTypeField, HttpServletRequest request, boolean addDisplayTypeConstraints )
      throws Exception
   {
      MetaDataService metaDataService = HttpContext.getMetadataService(request);
      BundleType bundleType = metaDataService.getBundleType(propertyTypeField.getBundleTypeId());
      
      PropertyType propertyType = metaDataService.getPropertyType(propertyTypeField.getPropertyTypeId());
      
      // The display type name is resolved once and used both as the bean's display type and to
      // pick the constraint branch.
      String displayType = ObjectProfileUtil.getDisplayTypeName(propertyTypeField.getDisplayType(), request);
      FieldBean field = propertyToFieldBean(ctid, bundleType, propertyType, request);
      
      // do specific stuff
      field.setReadonly( propertyTypeField.getReadOnly() || FieldBeanUtil.isReadOnlySystemField( ctid, propertyTypeField, request ) || BundlePropertyUtil.isReadOnlyComputedField( propertyType ) );
      field.setRequired( propertyTypeField.getRequired() );
      field.setDisplayType( displayType );

      // Forced to true here; profileFieldToFieldBean later replaces it from the profile order, or
      // with false when there is none.
      field.setVisible( true );
      
      if ( addDisplayTypeConstraints )
      {
         displayTypeConstraintsToBean( ctid, displayType, field, propertyTypeField, request );
      }
      
      return field;
   }
   
   /**
    * Picks a branch by exact match on the display type name, so a name that matches no branch
    * leaves the bean as it is. Each branch casts the display type object to the class that fits
    * the name, which relies on the name and the object agreeing, since a mismatch throws
    * ClassCastException.
    */
   private static void displayTypeConstraintsToBean( ContentTypeId ctid, String displayType, FieldBean field,
         PropertyTypeField clientPropertyTypeField, HttpServletRequest request )
                                                                               throws Exception
   {
      // Read-only system fields are shown as plain text fields
      if ( isReadOnlySystemField( ctid, clientPropertyTypeField, request ) )
      {
         // The display type and datatype are replaced and the method returns at once, so none of
         // the branches below apply; for example "Created By" in the system fields always ends up
         // as a plain text field.
         field.setDisplayType("Text");
         field.setDatatype( 3 );
         return;
      }
      IDisplayType idt = clientPropertyTypeField.getDisplayType();
      MetaDataService metaDataService = HttpContext.getMetadataService(request);
      PropertyType propertyType = metaDataService.getPropertyType(clientPropertyTypeField.getPropertyTypeId());

      // For a text box only the column count is copied from the display type.
      if("Text".equals(displayType)) {
         addDisplayTypePropertiesForTextBox(field, idt, request);
      }
      else if ( "URL".equals( displayType ) )
      {
         // A URL field that acts as a launcher gets popup link attributes derived from the
         // property type's default value; any other URL field is sized like a text box.
         if ( UrlField.isLauncher( propertyType, displayType ) )
         {
            // The bean has to be attached first because setLauncherAttributes fills the object
            // that getPopupLinkAttributes returns.
            field.setPopupLinkAttributes( new PopupLinkAttributesBean() );
            // setting launcher to determine URL
            UrlField.setLauncherAttributes( ctid, null, ( String ) propertyType.getDefaultValue(), field
                  .getPopupLinkAttributes(), request );
         }
         else
         {
            addDisplayTypePropertiesForTextBox(field, idt, request);
         }
      }
      else if ( "Text Area".equals(displayType) )
      {
       
         // Rows and columns are stored as strings with no unit, for example rows 5 and columns 80
         // become "5" and "80".
         TextArea  textAreaField = (TextArea)idt;
         
         field.setRowSize( String.valueOf( textAreaField.getRows() ) );
         field.setColumnSize( String.valueOf( textAreaField.getColumns() ) );
         
      }
      else if ( "Currency".equals( displayType ) ) {
         CurrencyType currencyField = (CurrencyType)idt;
         // Copies the exchange-rate read-only flag and adds the translated label used for the
         // exchange rate input.
         field.setExchangeRateReadOnly( currencyField.getExchangeRateReadOnly() );
         field.setErLabel( I18NClient.getApplicationText( "com.column.heading.exchange.rate", request ) );
         
      }

      else if ( "Rich Text".equals( displayType ) ) {
         RichText richTextAreaField = (RichText)idt;
         
         // A unit value of 12 marks the size as a percentage, so 60 rows with unit 12 become "60%"
         // while any other unit gives "60".
         if ( richTextAreaField.getRowUnit() == 12) {
            field.setRowSize( String.valueOf( richTextAreaField.getRows() ) + "%" );
         }
         else {
            field.setRowSize( String.valueOf( richTextAreaField.getRows() ) );
         }
         
         if (richTextAreaField.getColumnUnit() == 12) {
            field.setColumnSize( String.valueOf( richTextAreaField.getColumns() ) + "%" );
         }
         else {
            field.setColumnSize( String.valueOf( richTextAreaField.getColumns() ) );
         }

         // The registry flag defaults to false when the key is absent.
         field.setEnableEquationEditor( Registry.getBooleanValue("/OpenPages/Applications/Common/Rich Text Editor/Third Party plugins/Enable CodeCogs(r) Equation Editor", false) );
      }
      else if ( "Business Entity Selector".equals( displayType ) )
      {
         // The content type is read from the metadata cache by name on each call, and only its
         // numeric id goes into the bean.
         ContentTypeId treePickerTypeId = MetadataCache.getContentType("SOXBusEntity").getContentTypeId(); // Embed the type of item the control will retrieve
         field.setTreePickerTypeId( treePickerTypeId.getId() );         
      } 
      else if ( ActorUtil.isActorDisplayType( displayType ) )
      {
         // Resolve the default value into a value/display name map
         Object defaultValue = propertyType.getDefaultValue();
         if ( defaultValue != null )
         {
            // Converts the default into a map with "value" and "displayValue" entries;
            // getActorFieldValue casts it to String.
            defaultValue = FieldBeanUtil.getActorFieldValue( defaultValue, request );
            if ( defaultValue != null )
            {
               field.setDefaultValue( defaultValue );
            }
         }
      }
   }

   /**
    * Casts the display type to Text, so a caller must pass a Text display type; only the column
    * count is copied.
    */
   private static void addDisplayTypePropertiesForTextBox(FieldBean fieldBean, IDisplayType displayType, HttpServletRequest request) throws OpenpagesServiceException,
         OpenpagesSessionException {
      Text textField = (Text)displayType;
      fieldBean.setColumnSize( String.valueOf( textField.getColumns() ) );
   }
 
   /**
    * Converts a PropertyTypeField to a FieldBean, adding the profile field order info
    * 
    * @param ctid
    * @param propertyTypeField
    * @param profileFieldOrder
    * @param request
    * @return FieldBean
    * @throws Exception
    */
   public static FieldBean profileFieldToFieldBean( ContentTypeId ctid, PropertyTypeField propertyTypeField, ProfileFieldOrder profileFieldOrder, HttpServletRequest request )
      throws Exception
   {
      // Builds the bean with display-type constraints, then applies the profile order settings,
      // then filters and attaches field dependencies. The dependencies come last because their
      // filtering reads the final required and read-only values.
      FieldBean fieldBean = profileFieldToFieldBeanPojo( ctid, propertyTypeField, request );
      
      // Add the order info if it came from a profileFieldOrder object:
      if ( profileFieldOrder != null )
      {
         fieldBean.setVisible( profileFieldOrder.getIsVisible() );
         fieldBean.setCompact( profileFieldOrder.getIsCompactMode() );
         // A stored width is used only when it is present and positive; null or 0 falls back to
         // the default width for the field, so 0 never reaches the bean.
         if ( profileFieldOrder.getColumnWidth() != null && profileFieldOrder.getColumnWidth() > 0 )
            fieldBean.setColumnWidth( profileFieldOrder.getColumnWidth().toString() );
         else
            fieldBean.setColumnWidth( Integer.toString(ObjectProfileUtil.getDefaultColumnWidth( propertyTypeField )) );    
      }
      else
      {
         // Without a profile order the field is hidden and not compact, with the default width,
         // and it gets no order or profile field id.
         fieldBean.setVisible( false );         
         fieldBean.setCompact( false );
         fieldBean.setColumnWidth( Integer.toString(ObjectProfileUtil.getDefaultColumnWidth( propertyTypeField )) );
      }
      
      if ( profileFieldOrder != null )
      {
         fieldBean.setOrder( profileFieldOrder.getObjectOrder() );
         // Overwrites the read-only value set in profileFieldToFieldBeanPojo; from here on it
         // depends only on the profile flag and the system-field rule.
         fieldBean.setReadonly( profileFieldOrder.getIsReadOnly() || FieldBeanUtil.isReadOnlySystemField( ctid, propertyTypeField, request ) );
         ProfileFieldId fieldId = profileFieldOrder.getFieldId();
         // The profile field id is kept in string form.
         fieldBean.setProfileFieldId(fieldId.toString());
      }
      
      // retrieve the field dependencies for this object type
      addFieldDependencyDefinitionToFieldBean( fieldBean, ctid, propertyTypeField, request );
      
      return fieldBean;
   }
   
   /**
    * Fetches the dependencies defined for this content type and property, drops those that cannot
    * change the field, attaches the rest and adds any guidance to the description. It reads
    * getRequired and isReadonly, so callers must have set both to their final values before
    * calling it.
    */
   protected static void addFieldDependencyDefinitionToFieldBean( FieldBean fieldBean, ContentTypeId ctid, PropertyTypeField propertyTypeField, HttpServletRequest request )
         throws Exception
   {
      // ctid limits the list of dependencies
      FieldDependenciesBean fdBean = FieldDependencyUtil.getFieldDependenciesBean( ctid, propertyTypeField.getPropertyTypeId(), true, request);

      // A field that is already required or read-only drops the dependencies that would make it required or editable.
      if ( fdBean != null )
      {
         List< FieldDependencyBean > dependencies = fdBean.getDependencies();
         if ( dependencies != null )
         {
            // An explicit iterator allows removal during the loop without a
            // ConcurrentModificationException; the removal changes the list held by fdBean, which
            // is the same object attached below.
            Iterator< FieldDependencyBean > depIter = dependencies.iterator();
            while ( depIter.hasNext() )
            {
               FieldDependencyBean dependency = depIter.next();
               // For example a required field drops a dependency with behavior "required", and a
               // read-only field drops one with behavior "editable"; every other dependency stays.
               if ( ( fieldBean.getRequired() && "required".equals( dependency.getBehavior() ) )
                    || ( fieldBean.isReadonly() && "editable".equals( dependency.getBehavior() ) ) )
               {
                  depIter.remove();
               }
            }
         }
      }
      
      if ( fdBean != null )
      {
         // The dependency bean is attached even when filtering has emptied its list.
         fieldBean.setDependencyDefinition( fdBean );
         
         // If the field is not readonly, guidance exists and the registry enables it, append the guidance
         // to the fieldBean description.
         if ( !fieldBean.isReadonly() && Registry.getBooleanValue("/OpenPages/Applications/Common/Configuration/Show Field Guidance", true) &&
               Registry.getBooleanValue("/OpenPages/Applications/Common/Configuration/Show System Generated Field Guidance", true)) {
            List<String>guidanceList = fdBean.getGuidance();
            if (guidanceList !=null && guidanceList.size()>0) {
               // The result is the old description, one "<br />", then "<br />" before each
               // guidance entry; two entries G1 and G2 give "Desc<br /><br />G1<br />G2".
               // StringBuffer.append writes a null description as the text null.
               StringBuffer description = new StringBuffer();
               description.append(fieldBean.getDescription());
               description.append("<br />");            
               for ( String guidance : guidanceList)
               {
                  description.append("<br />");
                  description.append(guidance);
               }  
               fieldBean.setDescription(description.toString());
            }
         } 
      }
   }   
   
   /**
    * Converts a PropertyType to a FieldBean
    * @param contentTypeId
    * @param bundleType target bundle
    * @param propertyType
    * @param request
    * @return FieldBean
    * @throws Exception
    */
   public static FieldBean propertyToFieldBean(ContentTypeId contentTypeId,  BundleType bundleType, PropertyType propertyType, HttpServletRequest request)
      throws Exception {

      // Fills the bean from the property type alone; profile and display-type settings are added
      // by the callers.
      FieldBean field = new FieldBean();
      
      // The user's locale is fetched once and used only for the bean's locale code.
      OpenpagesLocale openpagesLocale = I18NClient.getCurrentUserLocale(request);
      
      field.setName(propertyType.getName() );
      // The id joins the property type id with the content type id, so the same property shown on
      // two object types gets two different ids.
      field.setId( CommonUtil.buildFieldId( propertyType.getPropertyTypeId(), contentTypeId ) );

      // The description is set only when this registry flag is on (default true); otherwise it
      // keeps the FieldBean default.
      if ( Registry.getBooleanValue("/OpenPages/Applications/Common/Configuration/Show Field Guidance", true) ) {
         
         I18NPropertyTypeString propertyString = I18NClient.getFieldString( propertyType.getPropertyTypeId(), request );
         // The plural label wins when StringUtil.isGood accepts it; otherwise the property type
         // description is used, even if that is null.
         if ( propertyString != null && StringUtil.isGood( propertyString.getPluralLabel() ) )
         {
            // use the plural label as the description if set
            field.setDescription( propertyString.getPluralLabel() );
         }
         else
         {
            field.setDescription( propertyType.getDescription() );
         }
      }
      
      // The system "Name" field is labelled with the translated object type name in front.
      if ( bundleType.getName().equals( "System Fields" ) && propertyType.getName().equals( "Name" ) )
      {
         // The label is the message pattern filled with the object type's singular label and the
         // field's singular label. If the pattern or the field label is missing, the raw key
         // "com.label.objecttype.name" is used as the label instead.
         I18NContentTypeString cTypeString = I18NClient.getObjectTypeString( contentTypeId, request );
         I18NApplicationString appString = I18NClient.getApplicationString( "com.label.objecttype.name", request );
         String obString = I18NClient.getPropertyTypeSingularLabel( propertyType, request );
         if ( appString != null && obString != null )
         {
            Object [] args = { cTypeString.getSingularLabel(), obString };
            field.setLabel( StringUtil.formatMessage( appString.getTranslatedString(), args ) );
         }
         else
         {
            field.setLabel( "com.label.objecttype.name" );
         }
      }
      else
      {
         // All other fields take the label that FilterUtil builds from the bundle and property
         // type ids.
         String fieldLabel = FilterUtil.assemblePropertyFieldText(bundleType.getBundleTypeId(), propertyType.getPropertyTypeId(), request);
         field.setLabel( fieldLabel);
      }
      
      // The bundle name has to be set before addMaxFieldLengthInfoFieldBean runs, because that
      // method reads it back from the bean.
      field.setBundle(bundleType.getName());
      field.setDatatype(propertyType.getDataType() );
      field.setRequired( propertyType.getIsRequired() );
      field.setVisible( true );
      // The locale code has underscores changed to hyphens and is lowercased, so "en_US" becomes
      // "en-us".
      field.setLocale( openpagesLocale.getLocaleCode().replace('_', '-').toLowerCase() );
      // Only a non-null default is copied; the data-type handlers may later replace it, for
      // example with a string for boolean options or an option id for enums.
      if(propertyType.getDefaultValue() != null )
         field.setDefaultValue( propertyType.getDefaultValue() );
      
      addMaxFieldLengthInfoFieldBean(field, propertyType, request);

      // Computed fields of data types 10 and 12 stay enabled and get a popup size instead.
      boolean isComputed = propertyType.getIsComputed();
      if ( isComputed )
      {
         // Every computed field gets the registry timeout, 20 when the key is absent, whichever
         // data type it has.
         Integer timeout = Registry.getIntValue( StringConstants.REGISTRY_KEY_COMPUTATION_TIMEOUT, 20 );
         field.setComputationTimeout( timeout );
         if ( propertyType.getDataType() != 10 && propertyType.getDataType() != 12 )
         {
            field.setIsComputed( true );
         }
         else
         {
            field.setIsComputed( false );
            field.setPopupSize( WidgetUtil.getPopupHeightAndWidth( propertyType ) );
         }
      }

      // Runs last because the data-type handlers read the datatype set above and may overwrite the
      // default value.
      addPropertyData( field, propertyType, contentTypeId, request );
      return field;
   }

   private static void addPropertyData(FieldBean field,
         PropertyType propertyType, ContentTypeId contentTypeId, HttpServletRequest request) throws Exception {
      // Only the data types listed in the switch get extra settings; any other value adds nothing.
      int dataType = propertyType.getDataType();
     
      switch( dataType ) {
         case 6 :
              addBooleanToFieldBean( field, propertyType, request ); 
              break;
              
         case 5 :
            Object p = propertyType;
            // Data type 5 is handled only when the object is a CurrencyPropertyType; otherwise
            // nothing is added.
            if (p instanceof CurrencyPropertyType) {
              // Adds the local-code options through addEnumsToFieldBean. That method maps a
              // default only for datatype 7, so here the local-code default is not turned into an
              // option id.
              addCurrencyCodes( field, propertyType, request );
              addCurrencyInfoMaps( field, request );
              // Format type 1 selects the format key without the detail-view suffix.
              addCurencyFormatKey( field, propertyType, request, 1 );
              addFloatPropsToFieldBean( field, propertyType, request );
              addBaseCurrencyToFieldBean( field, propertyType, request);
              addCurrencyFormatTypeToFieldBean( field, propertyType, request);
            }
            break;
            
         case 4 :
            addDatePropsToFieldBean(field, propertyType, request);
            break;
         
         case 7 :
            addEnumsToFieldBean( field, propertyType, request );
            break;

         case 2 :
            addFloatPropsToFieldBean( field, propertyType, request );
            break;

         case 1 :
            addIntegerPropsToFieldBean( field, propertyType, request );
            break;
            
         case 11 :
            addLongStringToFieldBean(field, propertyType, request);
            break;
           
         case 12 :
           addClassifierAttrToFieldBean(field, propertyType, contentTypeId, request);
           break;

      }
      
    
   }
   
   /**
    * Method to add max length for the string/long string datatype
    *
    * @param fieldBean
    * @param propertyType
    * @param request
    * @throws OpenpagesServiceException
    * @throws OpenpagesSessionException
    * @throws LocaleNotFoundException
    */
   public static void addMaxFieldLengthInfoFieldBean(FieldBean fieldBean, PropertyType propertyType, HttpServletRequest request) throws OpenpagesServiceException,
         OpenpagesSessionException, LocaleNotFoundException {
      
      // Only proceed if this is a string or long string datatype
      int dataType = propertyType.getDataType();
      if(dataType == 11 || dataType == 3) {
      
         // Check to see if we assigned a specific length to a certain field
         int maxFieldLength = -1;
   
         // System fields ("Name", "Description", "Comment") get the max length of their input box
         String propertyName = propertyType.getName();
         // Reads the bundle name from the bean, so setBundle must have run; any other system field
         // keeps -1 and gets no limit.
         if(fieldBean.getBundle().equals("System Fields")) {
            if(propertyName.equals("Name")) {
               maxFieldLength = 252;
            } else if(propertyName.equals("Description")) {
               maxFieldLength = 2048;
            } else if(propertyName.equals("Comment")) {
               maxFieldLength = 2048;       
            } 
         } else {
            // handle the lengthQualifier for user defined fields
            int lengthQual = propertyType.getLengthQualifier();
            // Qualifier 1 gives 32768, 2 gives 262144, 3 leaves the field unlimited and any other
            // value gives 4000.
            switch(lengthQual) {
               case 1:
                  maxFieldLength = 32768;
                  break;
               case 2:
                  maxFieldLength = 262144;
                  break;
               case 3:
                  // Don't set the max field length.
                  break;
               default:
                  maxFieldLength = 4000;
            }
         }
         
         // Only proceed if we actually have a max field length (greater then -1 here). If not, this
         // is an unlimited text field.
         if(maxFieldLength > 0 ) {
            // The message pattern is filled with the limit formatted for the user's locale, and
            // that text becomes the invalid-input message.
            String message = I18NClient.getApplicationText("com.exception.property.invalid.string.haveContext", request);
            
            I18NNumberFormatter formatter;
            OpenpagesLocale openpagesLocale = I18NClient.getCurrentUserLocale(request);
                       
            formatter = I18NNumberFormatter.getInstance(openpagesLocale, 1);
            String formattedMsg = MessageFormat.format(message, formatter.format( maxFieldLength ));

            fieldBean.setInvalidMessage( formattedMsg );
            fieldBean.setMaxFieldLength(maxFieldLength);
         }
  
      }
 
   }

   private static void addLongStringToFieldBean(FieldBean field,
         PropertyType propertyType, HttpServletRequest request) {
      // The token is the same "$NO_VALUE$" that getPropertyData returns for long text when
      // on-demand values are left out.
      field.setNullValueToken("$NO_VALUE$");

   }

   

   private static void addBooleanToFieldBean(FieldBean field,
         PropertyType propertyType, HttpServletRequest request) throws OpenpagesServiceException,
         OpenpagesSessionException, LocaleNotFoundException {
      // Exactly two options are built, with translated labels and the fixed values "true" and
      // "false".
      List<OptionBean> options = new ArrayList<OptionBean>();
      // Generate 'true' and 'false' labels for drop down options
      String labelTrue = I18NClient.getApplicationText("com.label.boolean.true", request);
      String labelFalse =  I18NClient.getApplicationText("com.label.boolean.false", request);
      
      options.add(new OptionBean(labelTrue, "true"));
      options.add(new OptionBean(labelFalse, "false"));
      field.setOptions(options);
      
      // Set default value
      Object defaultValue = propertyType.getDefaultValue();
      if(defaultValue != null) {
         // The default is stored in string form so it matches an option value, for example
         // Boolean.TRUE becomes "true".
         field.setDefaultValue(defaultValue.toString());
      }
   }

   private static void addDatePropsToFieldBean( FieldBean fieldBean, PropertyType propertyType, HttpServletRequest request )
      throws OpenpagesServiceException, OpenpagesSessionException, LocaleNotFoundException,
      BundleTypeNotFoundException
   {
      // System fields use no time style and the medium date style.
      int dateStyle = 2;
      int timeStyle = 0;

      // Get the bundle type to determine whether the property type belongs to the system fields.

      MetaDataService metaDataService = HttpContext.getMetadataService(request);
      BundleType bundleType =
         metaDataService.getBundleType( ( propertyType.getBundleTypeId() ) );
      // Fields outside the system fields use the user's calendar widget date and time styles
      // instead of the fixed ones.
      if ( !bundleType.getName().equals( "System Fields" ) )
      {
         dateStyle = I18NClient.getCalendarWidgetDateStyle( request );
         timeStyle = I18NClient.getCalendarWidgetTimeStyle( request );
      }
      // The format string is built from the same styles that choose the style name below, so the
      // two always agree.
      String dateFormat = I18NClient.getFormatString( dateStyle, timeStyle, request );
      fieldBean.setDateFormat( dateFormat );

      // Now set format date style according to dateStyle
      switch ( dateStyle )
      {
         case 0:
            // Style 0 gives "full", 1 "long", 2 "medium", and any other value, including styles
            // above 2, gives "short".
            fieldBean.setFormatDateStyle( "full" );
            break;
         case 1:
            fieldBean.setFormatDateStyle( "long" );
            break;
         case 2:
            fieldBean.setFormatDateStyle( "medium" );
            break;
         default:
            fieldBean.setFormatDateStyle( "short" );
            break;
      }
      // The time style is stored as a number, not as a name.
      fieldBean.setTimeStyle( timeStyle );


      String message = I18NClient.getLocalizedHintTextForDateField( request );
      // The hint text comes from I18NClient and does not depend on the styles chosen above.
      fieldBean.setDateHintText( message );

      // Read the registry key and set it in FieldBean.
      fieldBean.setDisplayFormatLength( Registry.getStringValue( "/OpenPages/Applications/GRCM/Date Field Display Format",
         "short" ).toLowerCase() );

   }
   
   /**
    * Integer and Float may have max and min values
    */

   private static void addIntegerPropsToFieldBean(FieldBean field,
         PropertyType propertyType, HttpServletRequest request) throws OpenpagesServiceException,
         OpenpagesSessionException, LocaleNotFoundException {
      // first set the max, default if not overridden would be the native java
      // bounds

      Object max = propertyType.getMaxValue();
      Object min = propertyType.getMinValue();
      // Missing bounds become the int limits, so a null max becomes 2147483647 and a null min
      // becomes -2147483648.
      field.setMax( max == null ? Integer.valueOf( Integer.MAX_VALUE ) : max);
      field.setMin( min == null ? Integer.valueOf( Integer.MIN_VALUE ) : min);
   
      // The invalid-input hint text is used as it is, without any numbers filled in.
      String message = I18NClient.getApplicationText("com.exception.property.invalid.int.hint", request);
      field.setInvalidMessage( message );
      
      // Set the range message to show up in the tooltip on the page
      OpenpagesLocale openpagesLocale = I18NClient.getCurrentUserLocale(request);
      // This formatter is used only for the range message; the bounds stored in the bean stay
      // unformatted.
      I18NNumberFormatter numberFormatter = I18NNumberFormatter.getInstance(openpagesLocale, 1);
      

      // The range message is built from the unadjusted min and max, which may be null
      String formattedMessage = FieldBeanUtil.getNumberRangeMessage((Number) propertyType.getMinValue(),(Number)propertyType.getMaxValue(),numberFormatter, request);
                  
      // With both raw bounds null the range message is null.
      field.setRangeMessage(formattedMessage);
        
   }

   private static void addFloatPropsToFieldBean(FieldBean field,
         PropertyType propertyType, HttpServletRequest request) throws OpenpagesServiceException,
         OpenpagesSessionException, LocaleNotFoundException {

      // set the max and min as defined on the property type
      Object max = propertyType.getMaxValue();
      Object min = propertyType.getMinValue();
      // Unlike integers, float bounds are stored as they are, so either may be null.
      field.setMax( max);
      field.setMin( min );

      // For float properties, get the number of decimals to this format in
      // javascript
      OpenpagesLocale openpagesLocale = I18NClient.getCurrentUserLocale(request);
      I18NNumberFormatter numberFormatter = I18NNumberFormatter.getInstance(openpagesLocale, 2);
      // The precision sent to the page is the formatter's maximum fraction digits.
      field.setFloatPrecision( numberFormatter.getMaximumFractionDigits() );

      // Set the range message to show up in the tooltip on the page
      String rangeMessage = FieldBeanUtil.getNumberRangeMessage((Number) min,(Number)max,numberFormatter, request);
      // The range message is built from the same min and max stored in the bean.
      field.setRangeMessage( rangeMessage);
   }

   
   /**
    * Method to create the range message for integer, currency, and float fields.
    *
    * @param min
    * @param max
    * @param formatter
    * @param request
    * @return
    * @throws OpenpagesServiceException
    * @throws OpenpagesSessionException
    * @throws LocaleNotFoundException
    */
   private static String getNumberRangeMessage(Number min, Number max, I18NNumberFormatter formatter,
         HttpServletRequest request) throws OpenpagesServiceException, OpenpagesSessionException,
         LocaleNotFoundException {
      // Set the range message to show up in the tooltip on the page
      String message = null;
      // Picks a message by which bounds exist: max only, min only, or both; with both null it
      // returns null.
      String formattedMsg = null;
      if (max != null && min == null) {
         message = I18NClient.getApplicationText("com.exception.property.range.max.hint", request);
         // Single quotes are doubled so MessageFormat prints them literally instead of treating
         // them as quote marks; "l'intervalle {0}" keeps its apostrophe and its placeholder.
         formattedMsg = MessageFormat.format( message.replace("\'", "\'\'"), formatter.format(max));
        
      } else if (max == null && min != null) {
         message = I18NClient.getApplicationText("com.exception.property.range.min.hint", request);
         formattedMsg = MessageFormat.format( message.replace("\'", "\'\'"), formatter.format(min));
      } else if (max != null && min != null) {
         
         message = I18NClient.getApplicationText("com.exception.property.range.hint", request);
         // With both bounds the pattern takes min as {0} and max as {1}.
         formattedMsg = MessageFormat.format( message.replace("\'", "\'\'"), formatter.format(min), formatter.format(max));     
      }
      return formattedMsg;
   }
   

   private static void addCurrencyCodes(FieldBean field, PropertyType propertyType, HttpServletRequest request)
         throws Exception {
      // The options come from the local-code property's enum values; without that property no
      // options are added.
      PropertyType currencyProperty = ((CurrencyPropertyType)propertyType ).getLocalCodeProperty();
      if (currencyProperty != null)
         addEnumsToFieldBean( field, currencyProperty, request );
   }

   private static void addCurrencyInfoMaps( FieldBean field, HttpServletRequest request ) throws Exception
   {
      // For each enabled currency the exchange rate, formatted by I18NClient, and the fraction
      // digit count are stored under the ISO code; two currencies with the same code leave only
      // the last one seen.
      Map< Currency, ExchangeRate > currencyRateMap = AdminClient.getEnabledCurrencyRateMap( request );
      Map< String, String > exchangeRateMap = new HashMap< String, String >();
      Map< String, String > currencyFractionDigitsMap = new HashMap< String, String >();
      for ( Currency cc : currencyRateMap.keySet() )
      {
         String currencyCode = cc.getIsoCode();
         double amount = currencyRateMap.get( cc ).getRate();
         String formattedExchangeRate = I18NClient.formatNumber( amount, 2, request );
         exchangeRateMap.put( currencyCode, formattedExchangeRate );
         currencyFractionDigitsMap.put( currencyCode, String.valueOf( cc.getFractionDigits() ) );
      }
      field.setExchangeRateMap( exchangeRateMap );
      field.setCurrencyFractionDigitsMap( currencyFractionDigitsMap );
   }

   private static void addCurrencyFormatTypeToFieldBean(FieldBean field, PropertyType propertyType, HttpServletRequest request)
         throws OpenpagesServiceException, OpenpagesSessionException, LocaleNotFoundException, ParseException, CurrencyNotFoundException {
      CurrencyPropertyType cpt = (CurrencyPropertyType)propertyType;
      // Stores whether the currency property is marked as two-field.
      field.setIs2F( cpt.getIsTwoField() );
   }
   
   private static void addBaseCurrencyToFieldBean(FieldBean field, PropertyType propertyType, HttpServletRequest request)
         throws OpenpagesServiceException, OpenpagesSessionException, LocaleNotFoundException, ParseException, CurrencyNotFoundException {
     
      
      AdminService adminService = HttpContext.getAdminService(request);
      
      // The base currency comes from the admin service; only its ISO code and symbol go into the
      // bean.
      Currency baseCurrency = adminService.getBaseCurrency();
      
      field.setBaseCode( baseCurrency.getIsoCode() );
      field.setBaseSymbol( baseCurrency.getSymbol() );
   }
   
   private static void addCurencyFormatKey(FieldBean field, PropertyType propertyType, HttpServletRequest request, int formatType)
         throws OpenpagesServiceException, OpenpagesSessionException, LocaleNotFoundException, ParseException, CurrencyNotFoundException {
     
      field.setFormatKey( getCurrencyFormatKey(propertyType, request, formatType) );
   }
   
   /**
    * A two-field currency uses the short format key and any other uses the long key; formatType 2
    * selects the detail-view form and any other formatType the plain form. The key is turned into
    * translated text before it is returned.
    */
   public static String getCurrencyFormatKey(PropertyType propertyType, HttpServletRequest request, int formatType)
         throws OpenpagesServiceException, OpenpagesSessionException, LocaleNotFoundException, ParseException, CurrencyNotFoundException
   {
      CurrencyPropertyType cpt = (CurrencyPropertyType)propertyType;
      String formatString = "";
      if ( cpt.getIsTwoField() ) {
         String formatKey = (formatType == 2)? "com.currency.short.format.detail.view" : "com.currency.short.format";
         formatString = I18NClient.getApplicationText(formatKey, request);
      }else {
         String formatKey = (formatType == 2)? "com.currency.long.format.detail.view" : "com.currency.long.format";
         formatString = I18NClient.getApplicationText(formatKey, request);
      }
      return formatString;
   }
   
 
   private static void addEnumsToFieldBean(FieldBean field,
         PropertyType propertyType, HttpServletRequest request) throws Exception {
      // Builds one option per enum value, hidden values included but flagged, and maps the
      // property default to the option id.
      List<EnumVal> enumVals = propertyType.getEnumType().getValues();
      List<OptionBean> options = new ArrayList<OptionBean> ();
      Object defaultValue = propertyType.getDefaultValue();
      Integer intDefaultValue = null;
      // A default is mapped only when the bean's datatype is 7; a list default uses only its first
      // element, which must be an Integer in an ArrayList.
      if(field.getDatatype() == 7 && defaultValue != null ) {
         if(defaultValue instanceof Integer) {
            intDefaultValue = (Integer)defaultValue;
         } else {
            // Default is a list
            intDefaultValue = (Integer)((ArrayList<?>)defaultValue).get(0);
         }
      }
      for (EnumVal enumVal : enumVals) {
         String label = BundlePropertyUtil.getEnumValueLabel( enumVal, request );
         String value = enumVal.getEnumValId().toString();
        // Construct the enumVal label
         label = HtmlUtils.getXmlString(label);
         label = label.replaceAll("'", "&#39;");
         label = label.replaceAll("'", "'");

         // The option value is the enum value id in string form, not the enum value itself.
         OptionBean optionBean = new OptionBean(enumVal.getIsHidden(), label, value, enumVal.getName());
         options.add(optionBean);
         // The default is compared with the enum value but stored as the option id; a default 3
         // that matches a value whose id is 1205 sets the default to "1205".
         if((intDefaultValue != null) && intDefaultValue.equals(enumVal.getValue())) {
            field.setDefaultValue(value);
         }
      }
      field.setOptions(options);
      // The multi-valued flag lets the page tell single-select options from multi-select ones.
      field.setIsMultiValued(propertyType.getIsMultiValued());
   }

   private static void addClassifierAttrToFieldBean(FieldBean fieldBean, PropertyType propertyType, ContentTypeId contentTypeId, HttpServletRequest request) throws Exception
   {
      ClassifierUtil util = new ClassifierUtil();
      ClassifierAttributesBean classifierAttr = util.getClassifierFieldBean(propertyType, contentTypeId, request);
      fieldBean.setClassifierAttributes(classifierAttr);
   }
  
   /**
    * Accepts a property and translates the datatype into the JSON data type. The profileObjectType
    * is used for getting the ActorSelector info.
    * @param property
    * @return
   * @throws Exception 
    */
   public static Object getPropertyData(Property property, boolean includeOnDemand, ProfileObjectType profileObjectType, ProfileFieldOrder profileFieldOrder, HttpServletRequest request) throws Exception {
      // Returns a different form for each data type: a classifier value, a boolean string, a list
      // of enum value ids, a formatted date, a reparsed number, a currency bean, long text or a
      // marker, or a string or actor map. The profile arguments matter only in the default branch,
      // and only when both are non-null.
      Object object = new Object();

      int datatype = property.getDataType();

      switch(datatype) {

         case 12 : 
            // The classifier value is cast to String before it is prepared.
            object = ClassifierUtil.prepareClassifierFieldValue( (String) property.getValue(), property.getPropertyType(), true, null, request );
            break;
            
         case 6  :
            // getBooleanPropertyValue calls toString on the value, so a null value throws
            // NullPointerException.
            object = getBooleanPropertyValue(property );
            break;
                    
         case 7  :
            object = getEnumValues(property, request );
            break;
            
         case 4 :
            object = getTimeStamp(property, request );
            break;
            
         case 1 : 
         case 2  :           
             Object value = property.getValue();
             // A number is formatted for the locale and parsed back through BundlePropertyUtil; a
             // null or non-number value leaves object as it was first set.
             if(value != null && value instanceof Number){
                 object = BundlePropertyUtil.parsePropertyValue( property.getPropertyType(), I18NClient.formatNumber( (Number)value, 2, request ), BundlePropertyUtil.determinePropertyDateStyleSaveEditForm( null, request ), BundlePropertyUtil
                       .determinePropertyTimeStyle( null, request ), 1, false, false, request );
             }
            break;
            
         case 5:
            object = getCurrencyObject( property, request );
            break;
            
         case 11 : 
            // With includeOnDemand the long text is returned, or "" when there is none; without it
            // the "$NO_VALUE$" marker is returned in its place.
            if (includeOnDemand)
               object = property.getValue() == null ? "" : property.getValue().toString();
            else
               object = "$NO_VALUE$";
            break;
            
         default:
            // With profile info the field's display type decides: only an ActorSelector turns the
            // value into an actor map.
            if (profileFieldOrder != null && profileObjectType != null) {
               ProfileFieldId fieldId = profileFieldOrder.getFieldId();
               IProfileObjectField objectField = profileObjectType.getField(fieldId);

               if (objectField.getDisplayType() instanceof ActorSelector) {
                  object = getActorFieldValue(property, request);
               }
            }
            else { 
               // Without profile info, a value containing "$;" is treated as an actor value.
               Object propertyValue = property.getValue();
               // Only string values are checked for the "$;" marker.
               if(propertyValue instanceof String) {
                  String propertyStr = (String)propertyValue;
                  if(propertyStr.contains("$;")) {
                     object = getActorFieldValue(property, request);
                  }
               }
            }
            // Any value not turned into an actor map is returned as the raw value's string form, or
            // as an empty string when there is no value.
            if(!(object instanceof Map)){
               object = property.getValue() == null ? "" : property.getValue().toString();
            }
            break;
      }
   
      return object;
   }
   
   private static String getBooleanPropertyValue( Property property) {  
      String booleanValue = property.getValue().toString();
      
      return booleanValue;
   }
   
   private static CurrencyObjectBean getCurrencyObject(
         Property property, HttpServletRequest request) throws Exception{

      // The cast requires a CurrencyProperty. Each of the four strings starts empty and stays
      // empty when its source is missing.
      CurrencyProperty currencyProperty = (CurrencyProperty) property;
      CurrencyObjectBean cob = new CurrencyObjectBean();
      Locale locale = I18NClient.getCurrentUserLocale(request).getJavaLocale();
      String lc = "";
      String la = "";
      String er = "";
      String ls = "";
      if ( currencyProperty.getLocalCodeProperty().getValue() != null )
      {
         // The local code value is an Integer currency id, used to look up the currency for the
         // ISO code and symbol.
         Currency localCurrency = AdminClient.getCurrency( new CurrencyId( (Integer) currencyProperty.getLocalCodeProperty().getValue() ), request );
         lc = CurrencyFormat.formatPropertyValue( currencyProperty.getLocalCodeProperty(), request);
         // The local amount is formatted only when a local code exists, because formatting needs
         // that currency's ISO code.
         if ( currencyProperty.getLocalAmountProperty().getValue() != null )
         {
            // The amount is cast to Double and formatted with the currency's ISO code and the
            // user's Java locale.
            la = CurrencyFormat.formatAmount( (Double) currencyProperty.getLocalAmountProperty().getValue(), localCurrency.getIsoCode(), locale, request );
         }
         if ( localCurrency.getSymbol() != null )
         {
            ls = localCurrency.getSymbol();
         }
      }

      // The exchange rate is formatted on its own, whether or not a local code exists.
      if (currencyProperty.getExchangeRateProperty().getValue() != null) {
         er = CurrencyFormat.formatPropertyValue( currencyProperty.getExchangeRateProperty(), request);
      }
    
      cob.setLc(lc);
      cob.setLa(la);
      cob.setEr(er);
      cob.setLs(ls);
      return cob;
   }

   private static String getTimeStamp(Property property, HttpServletRequest request) throws OpenpagesServiceException,
         OpenpagesSessionException, LocaleNotFoundException, ParseException {
      String date = "";
      
      Object valueObject = property.getValue();
      // Only Timestamp values are formatted with the user's calendar widget styles; anything else,
      // including null, gives "".
      if(valueObject instanceof Timestamp) {
         date = formatDate( (Timestamp) valueObject,  I18NClient.getCalendarWidgetDateStyle( request ), I18NClient.getCalendarWidgetTimeStyle( request ), request);
      }
      return date;
   }
   
   /**
    * Method that formats a Date to a string.
    *
    * @param date
    * @param dateStyle
    * @param timeStyle
    * @param request
    * @return
    * @throws OpenpagesServiceException
    * @throws OpenpagesSessionException
    * @throws LocaleNotFoundException
    * @throws ParseException
    */
   public static String formatDate( Date date, int dateStyle, int timeStyle, HttpServletRequest request)
         throws OpenpagesServiceException, OpenpagesSessionException, LocaleNotFoundException,
         ParseException 
   {
      // A null date gives ""; otherwise the pattern from I18NClient is applied with a new
      // SimpleDateFormat for the user's locale on each call.
      String formattedString = "";
      if(date != null) {
         String datePattern = I18NClient.getFormatString( dateStyle, timeStyle, request);
         OpenpagesLocale openpagesLocale = I18NClient.getCurrentUserLocale(request);
         Locale locale = openpagesLocale.getJavaLocale();
         SimpleDateFormat sdf = new SimpleDateFormat(datePattern,locale);
         formattedString = sdf.format( date );
      }
      return formattedString;
   }

   /**
    * Accepts a property and returns list of object IDs for
    * enumerations.
    *
    * @param property
    * @param request
    * @return
    * @throws Exception
    */
   public static List<String> getEnumValues(Property property, HttpServletRequest request) throws Exception {

      // Returns enum value ids in string form, the same ids used as option values by
      // addEnumsToFieldBean.
      PropertyType propertyType = property.getPropertyType();
      List<String> retValue = new ArrayList<String>();
      
      EnumType enumType = propertyType.getEnumType();
      List<EnumVal> vals = enumType.getValues();
      // For multi-valued properties the output follows the order of the enum type's values, not
      // the order of the stored values.
      if(propertyType.getIsMultiValued()) {
         
         // The stored value is cast to a List without checks; a null list gives an empty result.
         List<Object> values = (List<Object>)property.getValue();
         // add the enumvalId's as strings to the list
         for (EnumVal val :vals) {
           // Add them to the list if they are in the values array.
           if(values != null && values.contains(val.getValue())) {
              retValue.add(val.getEnumValId().toString() );
           }
         }
         return retValue;
      }
      
      // A single-valued property yields at most one id for each matching enum value; no match
      // gives an empty list.
      for (EnumVal val :vals) {
         // Need to check the enumval.getValue (enumId), not the enumvalId
        if(val.getValue().equals(property.getValue())) {
           retValue.add(val.getEnumValId().toString() ); 
        }
      }

      return retValue;
   }
   
   public static void updateCurrencyPropertyValue( CurrencyProperty currencyProperty, CurrencyObjectBean currencyObjectBean, HttpServletRequest request )
      throws Exception
   {
      // A null bean changes nothing; otherwise all four sub-properties are written, each from the
      // bean's strings.
      if( currencyObjectBean != null )
      {
         String localCode = currencyObjectBean.getLc();
         String localAmt = currencyObjectBean.getLa();
         String exchangeRate = currencyObjectBean.getEr();
         String baseAmt = "";
         
         // The base amount is computed only when both local amount and exchange rate are
         // non-empty; otherwise it is saved as empty. For example, 100 times 1.5 gives 150,
         // multiplied as double.
         if( !"".equals( localAmt ) && localAmt != null && !"".equals( exchangeRate ) && exchangeRate != null )
         {
            // Parse and set Base property
            Number localAmtRaw = I18NClient.parseNumber( localAmt, 2, request );
            // Both strings are parsed with the same number style used to format the result.
            Number exchangeRateRaw = I18NClient.parseNumber( exchangeRate, 2, request );
            baseAmt = I18NClient.formatNumber( localAmtRaw.doubleValue() * exchangeRateRaw.doubleValue(), 2, request );
         }
         
         // The local code, local amount, computed base amount and exchange rate are written in
         // that order, each with the same date and time styles; an empty base amount string is
         // what gets written when no product is computed.
         BundlePropertyUtil.updatePropertyValue( currencyProperty.getLocalCodeProperty(), localCode, BundlePropertyUtil
            .determinePropertyDateStyle( null, request ), BundlePropertyUtil.determinePropertyTimeStyle( null, request ), 1, false,
            request );
         BundlePropertyUtil.updatePropertyValue( currencyProperty.getLocalAmountProperty(), localAmt, BundlePropertyUtil
            .determinePropertyDateStyle( null, request ), BundlePropertyUtil.determinePropertyTimeStyle( null, request ), 1, false,
            request );
         BundlePropertyUtil.updatePropertyValue( currencyProperty.getBaseAmountProperty(), baseAmt, BundlePropertyUtil
            .determinePropertyDateStyle( null, request ), BundlePropertyUtil.determinePropertyTimeStyle( null, request ), 1, false,
            request );
         BundlePropertyUtil.updatePropertyValue( currencyProperty.getExchangeRateProperty(), exchangeRate, BundlePropertyUtil
            .determinePropertyDateStyle( null, request ), BundlePropertyUtil.determinePropertyTimeStyle( null, request ), 1, false,
            request );
      }
   }
   
   
   public static boolean isReadOnlySystemField( ContentTypeId contentTypeId, PropertyTypeField clientPropertyTypeField, HttpServletRequest request )
         throws Exception
   {
      
      // Only fields in the "System Fields" bundle can be read-only under this rule.
      String propertyName = clientPropertyTypeField.getName();
      
      MetaDataService metaDataService = HttpContext.getMetadataService(request);
      BundleType bundleType = metaDataService.getBundleType( ( clientPropertyTypeField.getBundleTypeId() ) );
      
      if ( bundleType.getName().equals( "System Fields" ) )
      {
         // These five system fields are always read-only, whatever the object type.
         if ( "Created By".equals( propertyName ) ||
              "Creation Date".equals( propertyName ) ||
              "Last Modified By".equals( propertyName ) ||
              "Last Modification Date".equals( propertyName ) ||
              "Location".equals( propertyName ))
         {
            return true;
         }
         
         else if ( "Name".equals( propertyName))
         {
            // The Name field is read-only for the document and signature types, and for auto-named
            // types whose names cannot be edited.
            ContentType objectType = metaDataService .getContentType(contentTypeId);
            // Check to see whether the object is document or custom signature
            if ( "SOXDocument".equals( objectType.getName() ) )
            {
               return true;  
            }
            else if ( "SOXSignature".equals( objectType.getName() ) )
            {
               return true;
            }
            else {
               // An auto-named object type whose name is not editable keeps its name read only.
               boolean isAutoNamed = ObjectNameUtil.isAutoNamed( objectType.getName(), 1 );
               // The object type must be auto-named and its auto name not editable; an editable
               // auto name keeps the field writable.
               if ( isAutoNamed && !ObjectNameUtil.isAutoNameEditable( objectType.getName() ) ) {
                  return true;
               }
            }   
         }
      }
      
      return false;
   }

   private static Object getActorFieldValue(Property property, HttpServletRequest request) throws Exception
   {
      // Passes the raw value on to the overload that builds the value and display-name map.
      return getActorFieldValue( property.getValue(), request );
   }
   
   private static Object getActorFieldValue( Object propertyValue, HttpServletRequest request ) throws Exception
   {
      // A non-null value becomes a map with "value" and "displayValue" entries; a null value
      // returns a plain Object instead, which is why callers test for a Map.
      Map< String, String > actorValueMap = new HashMap< String, String >();
      Object object = new Object();
      if ( propertyValue != null )
      {
         actorValueMap.put( "value" , (String) propertyValue );
         // The value is cast to String, so a non-string value throws ClassCastException.
         String displayValue = ActorUtil.getActorDisplayName( (String) propertyValue, request );
         actorValueMap.put( "displayValue", displayValue );
         object = actorValueMap;
      }
      return object;
   }
}
