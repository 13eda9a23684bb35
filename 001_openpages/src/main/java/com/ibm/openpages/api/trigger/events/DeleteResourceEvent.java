package com.ibm.openpages.api.trigger.events;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.trigger.TriggerPositionType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class denotes an event that occurs when object(s) from Repository is
 * deleted. Events will be generated for the following API calls:
 * {@link IRepositoryService#delete(IResource[], com.ibm.openpages.api.Context, int)}
 * 
 * </br>
 * 
 * <b>Code Example:</b> This Snippet will demonstrate how to register for this
 * particular event.
 * 
 * <br>
 * <code>
 *      <pre>
 *   
 *      public class SimpleTriggerTest {
 *              static Context context2 = null;
 *              static OpenpagesSession session = null;
 *              static ServiceFactory sf = null;
 *              static IMetaDataService ms1 = null;
 *      static IRepositoryService rs1 = null;
 *              public void shutdown(){
 *                      session.logoff();
 *              }
 *              public void setup(){
 *                      System.out.println("Executing Setup Method");
 *                      try{
 *                              // Get a session
 *                              sf = ServiceFactory.getInstance();
 *                              context2 = sf.createAPIContext();
 *                              String u;
 *                              if( System.getProperty ("OPGRC_USERNAME") != null)
 *                                      u = System.getProperty ("OPGRC_USERNAME");
 *                              session = sf.createSession( "<OPGRC_USERNAME>", "<OPGRC_PASSWORD>", "<OPGRC_SERVER_URL>", "<OPGRC_INSTANCE_NAME>", null);
 *                              context2.set(Context.SESSION, session);
 *                              ms1 = sf.createMetaDataService(context2);
 *                              rs1 = sf.createRepositoryService(context2);
 *                      }catch (OpenPagesException e) {
 *                      e.printStackTrace();
 *                      }
 *              }
 *              public void create (){
 *              }
 * 
 *              public void delete (){
 *              try {   
 *                      System.out.println("----------");
 *                      System.out.println("Registering ISimpleTriggerEventHandlerWithAPI1 : DeleteObjectsEvent.");
 *                      ITriggerRegistrationService trs = sf.createRegisteredTriggerService(context2);
 *                      IEventRegistrationManager registrationManager = trs.getEventRegistrationManager(); 
 *                      registrationManager.registerEventHandlerForEvent(new DeleteResourceEventTrigger() , TriggerEventType.DELETE_OBJECTS, null, null);
 *                      
 *                      // Following two folders will be created under the parent folder name "Folder 1"
 *                      IResource[] rList = new IResource[2]; 
 *                      
 *                      rList[0] = rs1.findByName("Folder1",context2,null);
 *                      rList[1] = rs1.findByName("Links",context2,null);
 *                      
 *                       rs1.delete(rList, context2, DeleteOptions.DELETED_RESOURCE_KEEP_STRUCTURE);  
 *              } catch (OpenPagesException e) {
 *              e.printStackTrace();
 *      } finally {
 *              this.shutdown();
 *              }
 *      }
 * 
 * public static void main(String[] args) {
 *              SimpleTriggerTest test = new SimpleTriggerTest();
 *              try {
 *                      test.setup();
 *                      test.create();
 *                      test.delete();
 *              } catch (Exception e) {
 * 
 *              }
 *      }
 * 
 *}
 * 
 * 
 * 
 * public class DeleteResourceEventTrigger implements ISimpleTriggerEventHandlerWithAPI1 {
 *      
 *      //Method is being implemented to demontrate the DeleteObjectEvent with API version 1.0
 *      public boolean handleEvent(AbstractEvent event) throws Exception 
 *      {
 *              System.out.println("In implementation of DeleteResourceEventTrigger.");
 *              
 *              //Cast the generated Event to intended event, for instance DeleteObjectEvent here.
 *              DeleteResourceEvent deleteEvent = (DeleteResourceEvent)event;
 * 
 *              try{
 *                      //Validating the trigger position if PRE or POST
 *                      if(deleteEvent.getPosition() == TriggerPositionType.PRE)
 *                      {
 *                              System.out.println("Trigger position is PRE");
 *                              
 *                              //Getting the list of resources to be deleted
 *                              List<Id> resourceIdList = deleteEvent.getResourceIds();
 *                              
 *                              //Fetching the session object
 *                              OpenpagesSession session1 = (OpenpagesSession) deleteEvent.getContext().get(Context.SESSION);
 *                              
 *                              //Instantiating Repository Service to extract the resource
 *                              IRepositoryService repoService = (IRepositoryService) ServiceFactory.getServiceFactory(deleteEvent.getContext()).createRepositoryService();
 *                              
 *                              
 *                              IResource iObj = null;
 *                              
 *                              //Iterating the resourcelist to be deleted
 *                              for(Id objId : resourceIdList)
 *                              {
 *                                      //Fetching the resource from resource Id
 *                                      iObj = (IResource)repoService.findById(objId, deleteEvent.getContext(), null);
 *                                      
 *                                      System.out.println("The object being deleted from repository:"+iObj.getName());
 *                              }
 *                              
 *                              
 *                              //NOTE: If new objects are created here in context of Event Context API 1, they are not committed to repository.
 *                              //      Only Available to handover back to the API request to commit.
 *              
 *                      }else{
 *                              System.out.println("Trigger position is POST");
 *                      }
 *              }catch (OpenPagesException e) {
 *                      e.printStackTrace();
 *              }
 *              return true;
 *      }
 * 
 * }
 * 
 * To update the description of resource :
 * In TriggerPositionType.POST -> context = event.getContext();
 * session = (OpenpagesSession)context.get(Context.SESSION);
 * IRepositoryService repositoryService = ServiceFactory.getServiceFactory(context).createRepositoryService();
 * IResource[] destID = (IResource[]) repositoryService.getDetails(Id, context, null);
 * destID[0].setDescription(System.nanoTime() + " : Description Updated");
 * repositoryService.setName(destID[0], context);
 * 
 *      </pre>
 * </code>
 * 
 * 
 *
 */
public class DeleteResourceEvent extends AbstractEvent {
	
	/**
	 * The list always belongs to this event. Constructors and setters copy ids into it rather than
	 * storing the caller's list, so later changes to that list are not seen.
	 */
	private ArrayList<Id> resourceIds = new ArrayList<Id>();

	

	/**
	 * Constructs a DeleteResourceEvent with event type, Time of trigger firing, API context and
	 * Id of the resource to be deleted.
	 * 
	 * @param resourceId Object Id for which delete event is fired.
	 * @param position Time of firing the trigger. Should be either POST or PRE.
	 * @param context The API context for this call.
	 */
	public DeleteResourceEvent(Id resourceId, TriggerPositionType position, Context context) {
		super(TriggerEventType.DELETE_OBJECTS, position, context);
		
		// A null id is added as it is, and getResourceId then returns null.
		resourceIds.add(resourceId);
	}
	
	/**
	 * Constructs a DeleteResourceEvent with event type, time of trigger firing, API context and
	 * List of Object Ids for which delete event is fired.
	 * 
	 * @param resourceIds list of object Ids to be deleted.
	 * @param position Time of firing the trigger. Should be either POST or PRE.
	 * @param context The API context for this call.
	 */
	public DeleteResourceEvent(List<Id> resourceIds, TriggerPositionType position, Context context) {
		super(TriggerEventType.DELETE_OBJECTS, position, context);
		
		// A null list throws NullPointerException. An empty list leaves the event with no ids, and
		// getResourceId then throws IndexOutOfBoundsException. Duplicates are kept.
		this.resourceIds.addAll(resourceIds);
	}

	/**
	 * Gets the object id of the object being deleted. Returns first object if
	 * multiple objects are being deleted.
	 * 
	 * @return Id first object id from list of deleted objects.
	 */
	public Id getResourceId() {
		// Returns the first id in insertion order: the id given to the constructor, or the first
		// of the given list.
		return resourceIds.get(0);
	}

	
	void setResourceId(Id resourceId) {
		// Appends rather than replaces, so getResourceId is unchanged after construction. Example:
		// built with a, then setResourceId(b) gives [a, b].
		this.resourceIds.add(resourceId);
	}

	
	/**
	 * Gets the object id's of the object being deleted.
	 * 
	 * @return Id list of deleted objects.
	 */
	public List<Id> getResourceIds() {
		// Returns the live list, so changes made by one handler are seen by later callers of this
		// event.
		return resourceIds;
	}


	void setResourceIds(List<Id> resourceIds) {
		// Appends all given ids after the existing ones, keeping duplicates; it never replaces the
		// list.
		this.resourceIds.addAll(resourceIds);
	}
	
	
}
