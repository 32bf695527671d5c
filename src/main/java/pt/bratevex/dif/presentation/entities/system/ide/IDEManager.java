package pt.bratevex.dif.presentation.entities.system.ide;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.utils.common.StringUtils;

/**
 * This manager aids the IDEStage:
 *
 * 1) Determine the root directory of the WebApp's Maven project
 * 2) Detect the Maven projects located beside it
 */
public class IDEManager {
	
	/**
	 * The instance is created on the first call only. Later calls return it unchanged and ignore
	 * the context they pass, so projects are detected once.
	 */
	private static IDEManager	instance		= null;
	
	private IDIFContext lastContext = null;
	
	/**
	 * Map of all reachable Maven projects, keyed by directory, starting from the project from which the WebApp is installed
	 */
	private LinkedHashMap<String, Project>	projectDirectory;
	
	private IDEManager(IDIFContext context) 
			throws UnsupportedEncodingException {
		this.lastContext = context;
		detectMavenProjectsSourceFolder();
	}
	
	public static IDEManager getInstance(IDIFContext context) 
			throws UnsupportedEncodingException {
		if(instance == null) {
			instance = new IDEManager(context);
		}
		return instance;
	}
	
	private void detectMavenProjectsSourceFolder()
			throws UnsupportedEncodingException {
		// Takes the decoded classpath root and cuts it at "/target/". For example,
		// "/w/parent/app/target/classes/" becomes "/w/parent/app". A path without "/target/" is
		// kept whole.
		String path = this.getClass().getClassLoader().getResource("").getPath();
		String fullPath = URLDecoder.decode(path, "UTF-8");
		String[] pathArr = fullPath.split("/target/");
		fullPath = pathArr[0];
		String currentPath = fullPath;
		File pomFile = null;
		projectDirectory = new LinkedHashMap<String, Project>();
		String lastSuccessTestPath = null;
		
		/** This step will determine the middle point between file system root and current project working directory.
		 * We do that by testing the presence of a pom.xml at several levels of the file system hierarchy.
		 * This is not by any means fool proof, since the project (ideally, the WebApp) may not be inside a Maven project!
		 */
		do {
			// Climbs while the parent folder holds a pom.xml. With /w/parent/pom.xml present and
			// /w/pom.xml absent, the climb stops at "/w/parent".
			lastSuccessTestPath = currentPath;
			currentPath = StringUtils.left(currentPath, currentPath.lastIndexOf("/"));
			pomFile = new File(currentPath + "/pom.xml");
		} while (pomFile!=null && pomFile.exists() && currentPath.length()>1);
		
		String rootWebAppSourcePath = lastSuccessTestPath;
		pomFile = new File(rootWebAppSourcePath + "/pom.xml");
		
		// The starting folder itself is never tested in the loop, so without a pom.xml here the
		// map stays empty.
		if(pomFile.exists()) {
			projectDirectory.put(rootWebAppSourcePath, new Project(rootWebAppSourcePath, pomFile));
			String projectParentDirPath = StringUtils.left(rootWebAppSourcePath, rootWebAppSourcePath.lastIndexOf("/"));
			File projectParentDir = new File(projectParentDirPath);
			// Folders beside the top project that hold a pom.xml are added after it, in listing
			// order.
			for(File candidateDir : projectParentDir.listFiles()) {
				if(candidateDir.isDirectory()) {
					pomFile = new File(candidateDir.getAbsolutePath() + "/pom.xml");
					if(pomFile.exists()) {
						projectDirectory.put(candidateDir.getAbsolutePath(), new Project(candidateDir.getAbsolutePath(), pomFile));
					}
				}
			}
		}
	}
	
	public LinkedHashMap<String, Project> getProjectDirectory() {
		return projectDirectory;
	}

	public void setProjectDirectory(LinkedHashMap<String, Project> projectDirectory) {
		this.projectDirectory = projectDirectory;
	}
}
