package co.uk.calvetec.canyon.util;

import co.uk.calvetec.canyon.CanyonException;
import co.uk.calvetec.canyon.config.Resource;
import co.uk.calvetec.canyon.config.ResourceType;
import co.uk.calvetec.canyon.provider.CanyonConfigProvider;
import co.uk.calvetec.canyon.provider.CanyonInputProvider;
import co.uk.calvetec.canyon.provider.CanyonOutputProvider;
import co.uk.calvetec.canyon.provider.impl.DefaultFileProvider;
import co.uk.calvetec.canyon.provider.impl.DirectoryFileProvider;
import co.uk.calvetec.canyon.provider.impl.PropertyFileProvider;
import co.uk.calvetec.canyon.provider.impl.ResourceFileProvider;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class for loading out <code>Resource</code>s. 
 */
public class StreamLoader
{
    private static final Log logger = LogFactory.getLog(StreamLoader.class);    
    
    /**
     * Load resources that have been configured as an output resource (data destination).
     * 
     * @param resourceValue value for the resource.
     * @param resourceType type of resource (file,property,provider..)
     * @param prefix prefix to the resource
     * @param postfix post fix to the data needed for the resource
     * @param dateFormat formatting required for the resource
     * @param createable indicates whether the resource can be created if it does not exist (where its supported)
     * @param appendable indicates if the resource is appendable by default. Certain resources are always appendable.
     * @param properties used for <code>Provider</code> type resources.
     * @return <code>Resource</code> loaded.
     */
    public static List<Resource> getOutputResources(String resourceValue, ResourceType resourceType, String prefix, String postfix, String dateFormat, boolean createable, boolean appendable, Properties properties)
    {
        List<Resource> resources = new ArrayList<Resource>();
        switch (resourceType)
        {
        case FILE:
            
            CanyonOutputProvider fileProvider = new DefaultFileProvider(resourceValue,false, appendable);
            fileProvider.validate(properties);
            resources.add(new Resource(resourceType, fileProvider.getOutputStreams(properties)[0],
                                resourceValue, prefix, postfix, dateFormat, createable,appendable, properties));
            break;
        case PROPERTY:
            CanyonOutputProvider propertyProvider = new PropertyFileProvider(resourceValue, createable, appendable);
            propertyProvider.validate(properties);
            
            resources.add(new Resource(resourceType, propertyProvider.getOutputStreams(properties)[0],
                    resourceValue, prefix, postfix, dateFormat, createable, appendable, properties));
            break;
        case PROVIDER:
            CanyonOutputProvider provider = null;
            try
            {
                provider = (CanyonOutputProvider) Class.forName(resourceValue).newInstance();
            }
            catch (Exception e)
            {
                logger.error(e);
                throw new CanyonException(e);
            }            
            provider.validate(properties);
            
            OutputStream[] streams = provider.getOutputStreams(properties);
            for (OutputStream stream : streams)
            {
                resources.add(new Resource(resourceType, stream, resourceValue, prefix,
                        postfix, dateFormat, createable, appendable, properties));
            }
            break;
        case RESOURCE:
        case DIRECTORY:
        default:
            throw new CanyonException(new StringBuilder().append("the only supported streams for output are [file, property, provider]. Config attempted to create output stream for [")
                .append(resourceValue).append("]").append("[").append(resourceType).append("]").toString());
        }
        
        return resources;
    }
    
    /**
     * Load <code>Resource</code>s that have been configured as an input resource (data source).
     * @param resourceValue value for the resource.
     * @param resourceType type of resource (file,property,provider..)
     * @param properties used for <code>Provider</code> type resources.
     * @return List of <code>Resource</code> loaded. 
     */
    public static List<Resource> getInputResources(String resourceValue, ResourceType resourceType, Properties properties)
    {
        List<Resource> resources = new ArrayList<Resource>();
        switch (resourceType)
        {
        case FILE:
            CanyonInputProvider fileProvider = new DefaultFileProvider(resourceValue,false, false);
            fileProvider.validate(properties);
            resources.add(new Resource(resourceType, fileProvider.getInputStreams(properties)[0],resourceValue, properties));
            
            break;
        case RESOURCE:
            CanyonInputProvider resourceProvider = new ResourceFileProvider(resourceValue);
            resourceProvider.validate(properties);
            
            resources.add(new Resource(resourceType, resourceProvider.getInputStreams(properties)[0],resourceValue, properties));
            
            break;
        case PROPERTY:
            CanyonInputProvider propertyFileProvider = new PropertyFileProvider(resourceValue, false, false);
            propertyFileProvider.validate(properties);            
            
            resources.add(new Resource(resourceType, propertyFileProvider.getInputStreams(properties)[0],
                    resourceValue, properties));
            break;            
        case DIRECTORY:
            CanyonInputProvider directoryProvider = new DirectoryFileProvider(resourceValue);
            directoryProvider.validate(properties);            
            
            InputStream[] directoryStreams = directoryProvider.getInputStreams(properties);
            for (InputStream stream: directoryStreams)
            {
                resources.add(new Resource(resourceType, stream, resourceValue, properties));
            }            
            break;
        case PROVIDER:
            CanyonInputProvider provider = null;
            try
            {
                provider = (CanyonInputProvider) Class.forName(resourceValue).newInstance();
            }
            catch (Exception e)
            {
                logger.error(e);
                throw new CanyonException(e);
            }
            provider.validate(properties);
            
            InputStream[] streams = provider.getInputStreams(properties);
            for (InputStream stream : streams)
            {
                resources.add(new Resource(resourceType, stream, resourceValue, properties));
            }
            break;
        default:            
        }
        return resources;
    }
    
    /**
     * Load resources that have been configured as a Canyon configuration resource.   
     * 
     * @param resourceValue value for the resource.
     * @param resourceType type of resource (file,property,provider..)
     * @param properties used for <code>Provider</code> type resources.
     * @return <code>Resource</code> loaded.
     */
    public static Resource getConfigResource(String resourceValue, ResourceType resourceType, Properties properties)
    {
        Resource resource = null;
        CanyonConfigProvider  provider = null;
        switch (resourceType)
        {
        case FILE:
            provider = new DefaultFileProvider();
            break;
        case RESOURCE:
            provider = new ResourceFileProvider(resourceValue);
            break;
        case PROPERTY:
            provider = new PropertyFileProvider(resourceValue, false, false);
            break;
        
        case PROVIDER:
            try
            {
                provider = (CanyonConfigProvider ) Class.forName(resourceValue).newInstance();
            }
            catch (Exception e)
            {
                logger.error(e);
                throw new CanyonException(e);
            }
            break;
        default:
            throw new CanyonException(new StringBuilder("Unsupported provider type supplied [").append(resourceType).append("]. Only [")
                .append(ResourceType.FILE).append(",")
                .append(ResourceType.PROPERTY).append(",")
                .append(ResourceType.PROVIDER).append(",")
                .append(ResourceType.RESOURCE).append(",")
                .append(ResourceType.PROVIDER).append("] supported")
                .toString());
        
        }
        
        InputStream resourceStream = provider.getConfigStream(resourceValue, properties);
        if (null != resourceStream)
        {
            resource =  new Resource(resourceType, resourceStream, resourceValue, properties);
        }
        return resource;        
    }
    
}
