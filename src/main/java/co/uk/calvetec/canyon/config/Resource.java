/*
 * Carries one configured stream, either an input stream with input properties or an output stream
 * with file naming and creation settings, and the constructor used decides which. The input
 * constructor leaves the output stream, naming fields and output properties null. The output
 * constructor leaves the input stream and input properties null. The property helpers work on the
 * Properties object passed in, so any additions are seen by anyone else holding that object.
 */
package co.uk.calvetec.canyon.config;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 *	A simple bean to keep the config together. Can either be an input stream or
 *  output stream. There is a separate constructor for input and output streams.
 */
public class Resource {
	
	private ResourceType resourceType;
	private InputStream inputStream;
	private OutputStream outputStream;
	private String description;
	/**
	 * These defaults stand for input resources, which never set the flags; the output constructor
	 * overwrites both.
	 */
	private boolean createable = false;
	private boolean appendable = true;
	private String filePostFix;
	private String filePreFix;
	String fileDateFormat;
	/**
	 * Both fields are final, but the constructor used leaves one of them null for each instance.
	 */
	private final Properties outputProperties;
	private final Properties inputProperties;
	
	public Resource(ResourceType resourceType, InputStream inputStream, String description, Properties inputProperties) {
		this.resourceType = resourceType;
		this.inputStream = inputStream;
		this.description = description;
		this.outputProperties = null;
		this.inputProperties = inputProperties;
	}
	
	public Resource(ResourceType resourceType, OutputStream outputStream, String description, String prefix, 
			String postfix, String fileDateFormat, boolean createable, boolean appendable, Properties outputProperties) {
		this.resourceType = resourceType;
		this.outputStream = outputStream;
		this.description = description;
		this.createable = createable;
		this.appendable =appendable;
		this.filePostFix = postfix;
		this.filePreFix = prefix;
		this.fileDateFormat = fileDateFormat;
		this.outputProperties = outputProperties;
		this.inputProperties = null;
	}

	public ResourceType getResourceType() {
		return resourceType;
	}
	
	public InputStream getInputStream() {
		return inputStream;
	}
	
	public OutputStream getOutputStream() {
		return outputStream;
	}

	public String getDescription() {
		return description;
	}
	
	public boolean isCreateable() {
		return createable;
	}
	
	public boolean isAppendable() {
		return appendable;
	}

	public String getFilePostFix() {
		return filePostFix;
	}

	public String getFilePreFix() {
		return filePreFix;
	}

	public String getFileDateFormat() {
		return fileDateFormat;
	}
	
	/**
	 * Writes into the Properties given to the input constructor; a repeated key replaces its
	 * value, and Properties rejects a null key or value with a NullPointerException.
	 */
	public void addInputProperty(String key, String value) {
		inputProperties.put(key, value);
	}

	/**
	 * Returns null when the key is absent from the input properties.
	 */
	public String getInputProperty(String key) {
		return inputProperties.getProperty(key);
	}
	
	public void addOutputProperty(String key, String value) {
		outputProperties.put(key, value);
	}

	public Properties getOutputProperties() {
		return outputProperties;
	}

	public Properties getInputProperties() {
		return inputProperties;
	}

	public String getOutputProperty(String key) {
		return outputProperties.getProperty(key);
	}
	
	/**
	 * The text leaves out the streams, the appendable flag, the date format and both property
	 * sets.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Resource type [");
		sb.append(resourceType);
		sb.append("] description [");
		sb.append(description);
		sb.append("] createable [");
		sb.append(createable);
		sb.append("] prefix [");
		sb.append(filePreFix);
		sb.append("]");
		sb.append("postfix [");
		sb.append(filePostFix);
		sb.append("]");
		
		return sb.toString();
	}
	
}
