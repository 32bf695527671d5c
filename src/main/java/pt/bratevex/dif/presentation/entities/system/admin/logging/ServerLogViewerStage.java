/*
 * Backs the server log page: it shows and changes the server log level, and serves the cached log
 * lines as HTML paragraphs over AJAX. execute fills logLevel from the startup configuration so the
 * form starts on the current level, and getLogLevels supplies the choices. submitLogLevel reads
 * logLevel back after the form binds it. The two log tail handlers escape and format lines the
 * same way: one returns every cached line, the other only lines since the last poll.
 */
package pt.bratevex.dif.presentation.entities.system.admin.logging;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;
import pt.bratevex.dif.startup.DIFStartupConfiguration;
import pt.bratevex.dif.utils.logging.DIFLoggerInterceptor;
import pt.bratevex.log.LogLevel;
import pt.bratevex.utils.common.StringUtils;

@StageDefinition(
		name = "Server log viewer",
		service = "serverlogviewerservice"
)
@View(
		target = "internal/admin/serverlog.jsp"
)
@Callback()
public class ServerLogViewerStage {

	/**
	 * Bound to logLevelForm; submitLogLevel expects it to hold a LogLevel constant name.
	 */
	@Parameter(linkToForm="logLevelForm")
	protected String logLevel;

	@Execute
	public void execute() {
		logLevel = DIFStartupConfiguration.getLogLevel().toString();
	}

	public List<Option<String>> getLogLevels() throws DataSetException {

		List<Option<String>> result = new ArrayList<Option<String>>();

		// Label and value are both the level's toString, so the submitted value is what valueOf
		// later parses.
		for (LogLevel level : LogLevel.values()) {
			result.add(new Option<String>(level.toString(), level.toString()));
		}

		return result;
	}

	@OnAJAX("logtail")
	public String getLogLines() {
		// Joining before escaping also escapes the separator, so the replace turns it back into
		// real tags. For example, lines "a<b" and "c" join to "a<b</p><p>c", escape to
		// "a&lt;b&lt;/p&gt;&lt;p&gt;c" and come out as "<p>a&lt;b</p><p>c</p>". Newlines inside a
		// line become a break plus indent.
		return "<p>" +
				StringEscapeUtils.escapeHtml(StringUtils.join(
						DIFLoggerInterceptor.getInstance().getAllCachedLines(),
						"</p><p>")).replace("&lt;/p&gt;&lt;p&gt;", "</p><p>")
						.replaceAll("\n", "<br/>       ") +
					"</p>";

	}

	@OnAJAX("logtailappend")
	public String getLogLinesAppend() {
		// Same formatting as getLogLines, applied only to lines cached since the previous poll.
		return "<p>" +
				StringEscapeUtils.escapeHtml(StringUtils.join(
						DIFLoggerInterceptor.getInstance().getCachedLinesSinceLastPool(),
						"</p><p>")).replace("&lt;/p&gt;&lt;p&gt;", "</p><p>")
						.replaceAll("\n", "<br/>       ") +
					"</p>";
	}

	@OnAJAX("submitLogLevel")
	public IJSONResponse submitLogLevel() {
		// valueOf throws IllegalArgumentException if logLevel is not an exact constant name; the
		// method returns null after the change.
		DIFStartupConfiguration.setLogLevel(LogLevel.valueOf(logLevel));
		return null;
	}
}
