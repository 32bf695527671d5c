/*
 * Builds the cell text for the calculated columns of a grid that lists sessions. getValue casts
 * each row record to DIFSession and picks a branch by column ID, returning escaped text, formatted
 * times, a monitoring flag or HTML links. It returns null when the column is unknown or when the
 * needed user or client object is missing. The constructor keeps the viewer's own session, used to
 * mark that viewer's row, and the stage's message map, used for link labels.
 */
package pt.bratevex.dif.presentation.entities.system.admin.sessions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.objects.ClientDescriptor;
import pt.bratevex.dif.controller.objects.DIFSession;
import pt.bratevex.dif.controller.objects.DIFUserInSession;
import pt.bratevex.dif.flightrecorder.FlightRecorder;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class SessionDetailsCalc extends AbstractCalcField {

	/**
	 * Compared by session ID against each row, so only the row for the same session ID gets the
	 * marker icon.
	 */
	private IDIFSession				currentSession	= null;
	private Map<String, String>	stageMessages;

	public SessionDetailsCalc(IDIFSession session, Map<String, String> stageMessages) {
		currentSession = session;
		this.stageMessages = stageMessages;
	}

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {
		DIFSession session = (DIFSession) record;
		DIFUserInSession user = session.getUser();
		ClientDescriptor client = session.getClientDescriptor();
		// Computed once per row before branching, because both the monitorActive and actions
		// columns depend on whether this session ID is in the recorder's set.
		boolean sessionMonitored = FlightRecorder.getSessionsToRecord().contains(session.getSessionID());
		if ("currentSession".equals(calcFieldID)) {
			return currentSession.getSessionID().equals(session.getSessionID()) ? "<img alt=\"current session\" title=\"current session\" height=\"16\" class=\"positiveIcon iconImage\" src=\"img/spacer.gif\"/>" : null;
		} else if ("userID".equals(calcFieldID) && user != null) {
			return escapeHtml(user.getID());
		} else if ("userName".equals(calcFieldID) && user != null) {
			return escapeHtml(user.getName());
		} else if ("address".equals(calcFieldID) && client != null) {
			return escapeHtml(StringUtils.toStringOrNull(client.getAttribute("ClientRemoteAddress")));
		} else if ("hardware".equals(calcFieldID) && client != null) {
			return escapeHtml(client.getHardware());
		} else if ("software".equals(calcFieldID) && client != null) {
			// Java string concatenation turns a null software or version into the text "null", so
			// for example software "X" with version null renders as "X null".
			return escapeHtml(client.getSoftware() + " " + client.getVersion());
		} else if ("firstAccessTime".equals(calcFieldID)) {
			// The access times are passed to new Date(long), so they are epoch milliseconds.
			return DateUtils.dateToTimestampString(new Date(session.getFirstAccessTime()));
		} else if ("lastAccessTime".equals(calcFieldID)) {
			return DateUtils.dateToTimestampString(new Date(session.getLastAccessTime()));
		} else if ("sessionActiveDuration".equals(calcFieldID)) {
			// The duration is the difference of the two millisecond stamps, for example first 1000
			// and last 61000 give 60000 ms, which is passed to the formatter.
			return DateUtils.getTimePassedAsFormattedString(session.getLastAccessTime() - session.getFirstAccessTime());
		} else if ("monitorActive".equals(calcFieldID)) {
			return Boolean.toString(sessionMonitored);
		} else if ("actions".equals(calcFieldID)) {
			List<String> actions = new ArrayList<String>();
			// The toggle link passes the negated state, so a monitored session calls
			// changeSessionMonitorStatus with false and shows the "deactivateMonitoring" label.
			actions.add("<a href=\"javascript:changeSessionMonitorStatus('" + session.getSessionID() + "'," + !sessionMonitored + ");\">"
				+ stageMessages.get(sessionMonitored ? "deactivateMonitoring" : "activateMonitoring") + "</a>");
			// The recordings link is added only while monitoring is on. It points to
			// FlightRecorderStage with the URL-encoded session ID as filterText.
			if (sessionMonitored) {
				try {
					actions.add("<a href=\"page?stage=" + FlightRecorderStage.class.getSimpleName() + "&filterText=" + URLEncoder.encode(session.getSessionID(), "UTF-8")
						+ "\">" + stageMessages.get("viewRecordings") + "</a>");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// Yields one link, or two separated by " | " when monitored.
			return CollectionUtils.listToSeparatedString(actions, " | ");
		}
		return null;
	}

	/**
	 * Replaces the five HTML-significant characters with entities, and null stays null. For
	 * example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
