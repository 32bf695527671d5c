/*
 * Wraps one Maven project as a read-only bean that pairs a source directory with a parsed pom
 * Model. The generic attribute lookup exposes ID, name, source directory and version from the two,
 * and attribute writes through that interface are refused.
 */
package pt.bratevex.dif.presentation.entities.system.ide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;

import pt.bratevex.dif.model.utils.AbstractBeanAttributesFromPOJO;

public class Project extends AbstractBeanAttributesFromPOJO {

	private String	sourceDirectory;
	private Model model;

	public Project() {
		
	}

	public Project(String sourceDirectory, Model model) {
		this.sourceDirectory = sourceDirectory;
		this.model = model;
	}

	/**
	 * Reads the Maven model from the given pom file
	 */
	public Project(String sourceDirectory, File modelFile) {
		Reader reader = null;
		try {
			reader = new FileReader( modelFile );
			MavenXpp3Reader xpp3Reader = new MavenXpp3Reader();
			Model model = xpp3Reader.read( reader );
			// Both fields are set only after a successful parse. On any read or parse error they
			// stay null, and every getter then returns null.
			this.sourceDirectory = sourceDirectory;
			this.model = model;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The reader is closed in finally, so the file handle is released even when parsing
			// fails.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected Object getAttributeNoGraphNavigation(String attributeName) {
		
		// Names match case-insensitively, so "id" or "Id" also resolve here. Any other name yields
		// null instead of an error.
		if("ID".equalsIgnoreCase(attributeName)) {
			return getID();
		}
		else if("name".equalsIgnoreCase(attributeName)) {
			return getName();
		}
		else if("sourceDirectory".equalsIgnoreCase(attributeName)) {
			return getSourceDirectory();
		}
		else if("version".equalsIgnoreCase(attributeName)) {
			return getVersion();
		}
		
		return null;
	}

	public String getID() {
		// The ID is the pom's artifactId, which the IDE stage uses as the data set key and the
		// default sort column.
		return model == null ? null : model.getArtifactId();
	}

	public Model getModel() {
		return model;
	}

	public void setModel(Model model) {
		this.model = model;
	}

	public String getName() {
		return model == null ? null : model.getName();
	}

	public String getSourceDirectory() {
		return sourceDirectory;
	}

	public void setSourceDirectory(String sourceDirectory) {
		this.sourceDirectory = sourceDirectory;
	}

	public String getVersion() {
		return model == null ? null : model.getVersion();
	}

	@Override
	public void setAttribute(String attributeName, Object attributeValue) {
		// Generic attribute writes always throw, so values can be set only through the
		// constructors or the typed setters.
		throw new UnsupportedOperationException("Cannot set attributes on " + this.getClass().getCanonicalName());
	}

	@Override
	public void setAttributeFromString(String attributeName, String attributeValue) {
		throw new UnsupportedOperationException("Cannot set attributes on " + this.getClass().getCanonicalName());
	}
}
