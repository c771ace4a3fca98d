/*
 * Collects the settings for mapping one class to a flat file: the file type, delimiter, start
 * index, leading lines to skip, batch size, an id property, the named properties and the input and
 * output resources. Properties live in an insertion-ordered map, so iteration follows the order of
 * addProperty calls. Inputs build up in a list, while the output is a single resource.
 */
package co.uk.calvetec.canyon.mapping;

import co.uk.calvetec.canyon.config.FileType;
import co.uk.calvetec.canyon.config.Resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The mapping of one class to its flat file: its type, layout, properties
 * (kept in the order they were added) and its input and output resources.
 */
public class ClassMapping {
	private String className;

	private FileType type;

	private String delimiter;

	private int startIndex;

	private long startLine;

	private int batchSize;

	private MappingProperty idProperty;

	/**
	 * LinkedHashMap keeps first-insertion order, and adding a name that is already present
	 * replaces its property but keeps its original slot, so adding a, b, then a again iterates a,
	 * b.
	 */
	private final Map<String, MappingProperty> properties = new LinkedHashMap<String, MappingProperty>();

	private final List<Resource> inputDataSources = new ArrayList<Resource>();

	private Resource outputDataSource;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public FileType getType() {
		return type;
	}

	public void setType(FileType type) {
		this.type = type;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	/**
	 * @return the number of lines to skip at the top of each input
	 */
	public long getStartLine() {
		return startLine;
	}

	public void setStartLine(long startLine) {
		this.startLine = startLine;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public MappingProperty getIdProperty() {
		return idProperty;
	}

	public void setIdProperty(MappingProperty idProperty) {
		this.idProperty = idProperty;
	}

	public void addProperty(String name, MappingProperty property) {
		properties.put(name, property);
	}

	/**
	 * Returns the map's live values view in insertion order, so properties added later appear in
	 * it without the caller fetching it again.
	 */
	public Collection<MappingProperty> getProperties() {
		return properties.values();
	}

	public Map<String, MappingProperty> getPropertiesMap() {
		return properties;
	}

	/**
	 * Inputs are only appended, so each call adds one more resource after those already held, and
	 * the getter returns this same list.
	 */
	public void addInputResource(Resource resource) {
		inputDataSources.add(resource);
	}

	public List<Resource> getInputDataSources() {
		return inputDataSources;
	}

	public Resource getOutputDataSource() {
		return outputDataSource;
	}

	public void setOutputDataSource(Resource outputDataSource) {
		this.outputDataSource = outputDataSource;
	}

	@Override
	public String toString() {
		StringBuilder returnValue = new StringBuilder();
		returnValue.append(ClassMapping.class.getSimpleName());
		returnValue.append(" className[").append(className).append("] ");
		returnValue.append("type[").append(type).append("] ");
		returnValue.append("delimiter[").append(delimiter).append("] ");
		returnValue.append("startIndex[").append(startIndex).append("] ");
		returnValue.append("startLine[").append(startLine).append("] ");
		returnValue.append("batchSize[").append(batchSize).append("] ");
		// A null id property prints as null instead of failing on getName.
		returnValue.append("idProperty[").append(idProperty == null ? null : idProperty.getName()).append("] ");
		returnValue.append("properties[").append(properties.keySet()).append("]");
		return returnValue.toString();
	}
}
