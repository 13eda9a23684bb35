package com.ibm.openpages.api.service.local.tag;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.tag.ITag;
import com.ibm.openpages.api.tag.ITagFactory;

/**
 * Factory for {@link ITag} instances.
 */
public class TagFactoryImpl implements ITagFactory {

    /**
     * The factory is kept only so it is available to later tag building; createTag does not read
     * it.
     */
    @SuppressWarnings("unused")
    private IServiceFactory serviceFactory;

    /**
     * Creates an instance.
     * 
     * @param serviceFactory the {@link IServiceFactory} to be used.
     */
    public TagFactoryImpl(IServiceFactory serviceFactory) {
        this.serviceFactory = serviceFactory;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.openpages.api.tag.ITagFactory#createTag(java.lang.String, java.lang.String, java.lang.String, java.lang.Boolean)
     */
    @Override
    public ITag createTag(String name, String description, String color, Boolean isEnabled) {
        // name and isEnabled must be non-null; description and color may be null and are stored as
        // given.
        Check.checkNotNull(name);
        Check.checkNotNull(isEnabled);
        
        // Builds a new unsaved TagImpl with no id and no audit fields.
        TagImpl tag = new TagImpl();
        tag.setName( name );    
        tag.setDescription( description );
        tag.setColor( color );
        tag.setIsEnabled( isEnabled );
        
        return tag;
    }
    
}
