/*
 * Renders, for each row of a grid over the files of one file bundle, status HTML and upload
 * details for that row's file within a given bundle instance. prepareData must run before
 * getValue: it loads every file definition of the bundle and every instance file of the instance
 * into two maps keyed by definition ID. getValue then reads each row's definition ID through
 * fileBundleFileIDPath to look up both. The bundle instance is loaded once and cached; while it is
 * closed, the status offers no validate or invalidate links and "readonly" answers true. Labels
 * come from the tag messages of FileBundleInstanceEditorGridColumn in the given language.
 */
package pt.bratevex.dif.presentation.entities.system.admin.filebundles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.FileBundleFile;
import pt.bratevex.dif.dem.managers.impl.model.data.FileBundleInstance;
import pt.bratevex.dif.dem.managers.impl.model.data.FileBundleInstanceFile;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.filebundle.FileBundleManager;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractDIFTag;
import pt.bratevex.dif.presentation.views.jsp.taglibs.filebundle.FileBundleInstanceEditorGridColumn;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.utils.identity.IdentityManagerCache;
import pt.bratevex.dif.utils.identity.UserBean;
import pt.bratevex.dif.workflow.WorkflowException;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class FileBundleInstanceFileCalcFile extends AbstractCalcField {

	/**
	 * Caller permissions; getValidationActions offers a link only when the matching flag and
	 * FileBundleManager's check for the file instance both allow it.
	 */
	private boolean						canInvalidate			= true;
	private boolean						canUpload				= true;
	private boolean						canValidate				= true;
	/**
	 * Attribute path read from each row to get its file definition ID, which is the key into both
	 * maps.
	 */
	private String						fileBundleFileIDPath;
	private Long							fileBundleInstanceID;
	private String						language;
	
	/**
	 * Null until prepareData fills it, so getFile and getFileInstance depend on prepareData having
	 * run.
	 */
	private Map<String, FileBundleFile> fileMap;
	private Map<String, FileBundleInstanceFile> fileInstanceMap;
	/**
	 * Loaded on first use by getFileBundleInstance and then kept, so this object does not see
	 * later open or close changes to the instance.
	 */
	private FileBundleInstance									fileBundleInstance		= null;


	public FileBundleInstanceFileCalcFile(Long fileBundleInstanceID, String fileBundleFileIDPath,
			String language, boolean canUpload, boolean canValidate, boolean canInvalidate) {
		this.fileBundleInstanceID = fileBundleInstanceID;
		this.fileBundleFileIDPath = fileBundleFileIDPath;

		this.canUpload = canUpload;
		this.canValidate = canValidate;
		this.canInvalidate = canInvalidate;

		this.language = language;
	}
	
	/**
	 * Null passes through unchanged. Only these five characters are replaced, e.g. "a<b" becomes
	 * "a&lt;b".
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}

		StringBuilder escaped = new StringBuilder(value.length());

		for (char c : value.toCharArray()) {
			switch (c) {
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
			}
		}

		return escaped.toString();
	}

	private static String escapeJavaScriptString(String value) {
		if (value == null) {
			return null;
		}

		StringBuilder escaped = new StringBuilder(value.length());

		for (char c : value.toCharArray()) {
			switch (c) {
				case '\\': escaped.append("\\\\"); break;
				case '\'': escaped.append("\\'"); break;
				case '"': escaped.append("\\\""); break;
				case '\n': escaped.append("\\n"); break;
				case '\r': escaped.append("\\r"); break;
				case '<': escaped.append("\\u003C"); break;
				case '>': escaped.append("\\u003E"); break;
				default: escaped.append(c);
			}
		}

		return escaped.toString();
	}

	/**
	 * Returns the row's file definition, or null for a null record, a blank ID or an ID not in
	 * fileMap. The record must implement IBeanAttributes, otherwise the cast throws
	 * ClassCastException.
	 */
	private FileBundleFile getFile(Object record) {
		FileBundleFile result = null;
		
		if (record != null) {
			String fileBundleFileID = ((IBeanAttributes)record).getAttributeAsString(fileBundleFileIDPath);
			
			if (StringUtils.isNotBlank(fileBundleFileID)) {
				result = fileMap.get(fileBundleFileID);
			}
		}
		
		return result;
	}
	
	private FileBundleInstance getFileBundleInstance() {
		if (fileBundleInstance == null) {
			fileBundleInstance = FileBundleInstance.getInstance(fileBundleInstanceID);
		}
		
		return fileBundleInstance;
	}
	
	
	/**
	 * Does the same lookup as getFile, but in fileInstanceMap; it also returns null when the
	 * instance has no file for that definition, which getValue treats as not uploaded.
	 */
	private FileBundleInstanceFile getFileInstance(Object record) {
		FileBundleInstanceFile result = null;
		
		if (record != null) {
			String fileBundleFileID = ((IBeanAttributes)record).getAttributeAsString(fileBundleFileIDPath);
			
			if (StringUtils.isNotBlank(fileBundleFileID)) {
				result = fileInstanceMap.get(fileBundleFileID);
			}
		}
		
		return result;
	}

	public String getOrderByField() {
		return null;
	}

	/**
	 * The field is readonly while its instance is closed, as the "readonly" value tells.
	 */
	private boolean isReadonly() {
		return !getFileBundleInstance().isIsOpen();
	}
	
	/**
	 * Returns link HTML for validate, then invalidate, and an empty list while the instance is
	 * closed. For example, with both flags true but only invalidation allowed by
	 * FileBundleManager, the list holds just the invalidate link.
	 */
	public List<String> getValidationActions(FileBundleInstanceFile fileInstance, Map<String, String> messages) throws WorkflowException, DataSetException {
		List<String> actions = new ArrayList<String>();

		if (!isReadonly()) {
			boolean canValidate = this.canValidate
					&& FileBundleManager.getInstance().canValidate(fileInstance);
			boolean canInvalidate = this.canInvalidate
					&& FileBundleManager.getInstance().canInvalidate(fileInstance);

			if (canValidate) {
				actions.add("<a href=\"#\" onclick=\"validateFileBundleInstance();\">"
						+ messages.get("validate") + "</a>");
			}

			if (canInvalidate) {
				actions.add("<a href=\"#\" onclick=\"invalidateFileBundleInstance();\">"
						+ messages.get("invalidate") + "</a>");
			}
		}

		return actions;
	}
	
	/**
	 * Answers one column per call, chosen by calcFieldID ignoring case. "status" gives an HTML
	 * block and "readonly" gives "true" or "false". documentID, documentExtensions and
	 * documentMaxSize give values only when the row has an instance file, and the last two only
	 * when the definition has a file type. Any other ID gives null.
	 */
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {
		FileBundleInstanceFile fileInstance = this.getFileInstance(record);
		FileBundleFile file = this.getFile(record);

		Map<String, String> messages = AbstractDIFTag.getTagMessages(FileBundleInstanceEditorGridColumn.class, language);
		String result = null;

		if ("status".equalsIgnoreCase(calcFieldID)) {
			boolean isUploaded = fileInstance != null && fileInstance.getDocumentId() != null;
			boolean isValid = fileInstance != null && fileInstance.isIsValid();
			boolean isInvalid = fileInstance != null && fileInstance.isIsInvalid();
			// The branches below are tried in order: not uploaded, invalidated, uploaded but
			// pending validation, and uploaded with validation done or not needed.
			boolean isMandatory = file.isIsMandatory();
			boolean hasValidation = file.isHasValidation();
			boolean isVersioned = file.isIsVersioned();

			StringBuilder b = new StringBuilder();
			b.append("<div class=\"dividedArea\">");

			try {
				// The uploader ID is swapped for the user's name when that user is in the cache;
				// otherwise the raw ID stays.
				String userUploaded = isUploaded ? fileInstance.getUploadUserId() : null;

				if (StringUtils.isNotBlank(userUploaded)) {
					UserBean user = (UserBean) IdentityManagerCache.getUsersCache(false).get(userUploaded);

					if (user != null) {
						userUploaded = StringUtils.nvl(StringUtils.nvl(user.getUser().getName(), userUploaded), messages.get("unknown"));
					}
				}

				// The validator is only looked up once the file has been validated or invalidated.
				String userValidated = !(isValid || isInvalid) ? null : fileInstance.getValidateUserId();

				if (StringUtils.isNotBlank(userValidated)) {
					UserBean user = (UserBean) IdentityManagerCache.getUsersCache(false).get(userValidated);

					if (user != null) {
						userValidated = StringUtils.nvl(StringUtils.nvl(user.getUser().getName(), userValidated), messages.get("unknown"));
					}
				}

				// Both values are escaped after the name lookup because they are inserted into
				// HTML below; null stays null.
				userUploaded = escapeHtml(userUploaded);
				userValidated = escapeHtml(userValidated);

				if (!isUploaded) {
					// A missing optional file adds nothing inside the area.
					if (isMandatory) {
						b.append("<p class=\"inlineWarn\">" + messages.get("missingMandatory") + "</p>");
					}
				} else

				// Invalidated
				if (isUploaded && hasValidation && isInvalid) {
					b.append("<p class=\"inlineError\">" + messages.get("invalidated"));

					List<String> actions = getValidationActions(fileInstance, messages);

					if (!actions.isEmpty()) {
						b.append(" | " + CollectionUtils.listToSeparatedString(actions, " | "));
					}

					b.append("</p>");
					b.append("<p>" + messages.get("uploadedIn") + " "
							+ DateUtils.simpleDateTimeToString(fileInstance.getUploadDate()) + "<br>");
					b.append(messages.get("by") + " " + userUploaded);

					if (isInvalid) {
						b.append("<br/>" + messages.get("invalidatedIn") + " "
								+ DateUtils.simpleDateTimeToString(fileInstance.getValidateDate())
								+ "<br/>");
						b.append(messages.get("by") + " " + userValidated);
					}

					b.append("</p>");
				} else

				// Validation pending
				if (isUploaded && hasValidation && !isValid) {
					b.append("<p class=\"inlineValidating\">" + messages.get("validationPending"));

					List<String> actions = getValidationActions(fileInstance, messages);

					if (!actions.isEmpty()) {
						b.append(" | " + CollectionUtils.listToSeparatedString(actions, " | "));
					}

					b.append("</p>");
					b.append("<p>" + messages.get("uploadedIn") + " "
							+ DateUtils.simpleDateTimeToString(fileInstance.getUploadDate())
							+ "<br>");
					b.append(messages.get("by") + " " + userUploaded);

					if (isValid) {
						b.append("<br/>" + messages.get("validatedIn") + " "
								+ DateUtils.simpleDateTimeToString(fileInstance.getValidateDate())
								+ "<br/>");
						b.append(messages.get("by") + " " + userValidated);
					}

					b.append("</p>");
				} else

				// Uploaded
				if (isUploaded) {
					b.append("<p class=\"inlineOK\">" + messages.get("uploadedIn") + " "
							+ DateUtils.simpleDateTimeToString(fileInstance.getUploadDate()) + "<br/>");
					b.append(messages.get("by") + " " + userUploaded);

					// When the file is valid, the actions follow the validator on the same line;
					// otherwise they open a new paragraph after the uploader.
					List<String> actions = getValidationActions(fileInstance, messages);

					if (isValid) {
						b.append("<br/>" + messages.get("validatedIn") + " "
								+ DateUtils.simpleDateTimeToString(fileInstance.getValidateDate())
								+ "<br/>");
						b.append(messages.get("by") + " " + userValidated);

						if (!actions.isEmpty()) {
							b.append(" | " + CollectionUtils.listToSeparatedString(actions, " | "));
						}
					} else {
						if (!actions.isEmpty()) {
							b.append("</p><p>" + CollectionUtils.listToSeparatedString(actions, " | "));
						}
					}

					b.append("</p>");
				}

				// A versioned entry whose instance file has no document still shows its version,
				// marked with the wasDeleted message, plus the history link.
				if (isVersioned && (isUploaded || fileInstance != null)) {
					b.append("<p>" + messages.get("versionNumber") + " " + fileInstance.getVersion());

					if (!isUploaded) {
						b.append(" (" + messages.get("wasDeleted") + ")");
					}

					// The title is JavaScript-escaped first, then HTML-escaped because it sits in
					// an onclick attribute. For example, O'Neil becomes O\'Neil, then O\&#39;Neil.
					// The browser decodes the attribute back to O\'Neil before running it.
					b.append(" | <a href=\"#\" onclick=\"openHistory(" + fileInstance.getId()
							+ ", '" + escapeHtml(escapeJavaScriptString(fileInstance.getFileBundleFile().getTitle()))
							+ "'" + ");return false;\">" + messages.get("seeHistory") + "</a>");
					b.append("</p>");
				}
			} catch (IdentityManagerException e) {
				throw new RuntimeException(e);
			} catch (DataSetException e) {
				throw new RuntimeException(e);
			} catch (WorkflowException e) {
				throw new RuntimeException(e);
			}

			b.append("</div>");
			result = b.toString();
		} else if ("readonly".equalsIgnoreCase(calcFieldID)) {
			boolean readOnly = !getFileBundleInstance().isIsOpen();

			return Boolean.toString(readOnly);
		} else if (fileInstance != null) {
			if ("documentID".equalsIgnoreCase(calcFieldID)) {
				result = StringUtils.toStringOrNull(fileInstance.getDocumentId());
			} else if ("documentExtensions".equalsIgnoreCase(calcFieldID) && file.getFileType() != null) {
				result = fileInstance.getFileBundleFile().getFileType().getMimeTypes();
			} else if ("documentMaxSize".equalsIgnoreCase(calcFieldID) && file.getFileType() != null) {
				result = StringUtils.toStringOrNull(file.getFileType().getMaxFileSize());
			} else if ("status".equalsIgnoreCase(calcFieldID)) {
				StringBuilder b = new StringBuilder();
				boolean isUploaded = fileInstance.getDocumentId() != null;
				result = b.toString();
			}
		}

		return result;
	}
	
	@Override
	public void prepareData(List<IBeanAttributes> results)
			throws ConfigurationException {
		// Both maps are rebuilt on each call, so data from an earlier call is dropped; with no
		// rows they stay empty.
		fileMap = new HashMap<String, FileBundleFile>();
		fileInstanceMap = new HashMap<String, FileBundleInstanceFile>();

		if (!results.isEmpty()) {
			try {
				// Only the first row picks the bundle, so rows from another bundle would find no
				// definition in fileMap.
				String fileBundleFileID = results.get(0).getAttributeAsString(fileBundleFileIDPath);
				String fileBundleID = FileBundleFile.getDataSetInstance().get(fileBundleFileID).getFileBundle().getId().toString();

				// Loads all instance files of this instance with their definitions and, through a
				// left join, a file type that may be absent.
				List<FileBundleInstanceFile> fileInstances = FileBundleInstanceFile.getDataSetInstance().query()
						.addJoin(FileBundleInstanceFile.FK().fileBundleFile(),	JoinType.NORMAL)
						.addJoin(FileBundleInstanceFile.FK().fileBundleFile().fileType(), JoinType.LEFT_OUTER_JOIN)
						.equals(FileBundleInstanceFile.FK().fileBundleInstance().ID(), fileBundleInstanceID.toString())
						.asList();
				
				for (FileBundleInstanceFile fileInstance: fileInstances) {
					// Keyed by definition ID so a row finds its instance file; a second instance
					// file for the same definition replaces the first.
					fileInstanceMap.put(fileInstance.getFileBundleFile().getId().toString(), fileInstance);
				}
				
				// Loads every definition of the bundle, so rows without an instance file still get
				// their definition, e.g. to warn about a missing mandatory file.
				List<FileBundleFile> files = FileBundleFile.getDataSetInstance().query()
						.addJoin(FileBundleFile.FK().fileType(), JoinType.LEFT_OUTER_JOIN)
						.equals(FileBundleFile.FK().fileBundle().ID(), fileBundleID)
						.asList();
				
				for (FileBundleFile file: files) {
					fileMap.put(file.getId().toString(), file);
				}
			} catch (DataSetException e) {
				// Rethrown unchecked because prepareData declares only ConfigurationException.
				throw new RuntimeException(e);
			}
		}
	}
}
