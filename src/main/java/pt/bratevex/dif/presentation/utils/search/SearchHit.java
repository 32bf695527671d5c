/*
 * Renders one numbered search result for a stage as an HTML block. The block holds a title link to
 * the stage through the configured HTTP listener, each message with tags stripped and
 * search-string occurrences bolded, and a URL line. The constructor fetches the configuration
 * manager, and getHtmlRenderedSearchHit combines it with the request's original servlet request.
 */
package pt.bratevex.dif.presentation.utils.search;

import java.util.List;

import javax.servlet.ServletRequest;

import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.controller.interfaces.IDIFRequest;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

public class SearchHit {

	
	    IConfigurations configurationManager;
	    
	    
	    private List<String> messages;
	    
	    
	    private int number;
	    
	    
	    private IDIFRequest request;
	    
	    
	    private String searchStr;
	    
	    
	    private IStage stage;

	    
	    /**
	     * The configuration implementation is looked up here, so the IoC registry must be
	     * populated before any hit is built.
	     */
	    public SearchHit(IDIFRequest request, int number, IStage stage, String searchStr, List<String> messages) {
	        this.configurationManager = (IConfigurations) DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class);
	        this.request = request;
	        this.number = number;
	        this.stage = stage;
	        this.searchStr = searchStr;
	        this.messages = messages;
	    }
	    
	    public String getHtmlRenderedSearchHit() throws ConfigurationException {
	        // The DIF request must carry the servlet request under the originalRequest attribute,
	        // because it supplies the displayed URL.
	        ServletRequest servletRequest = (ServletRequest) this.request.getAttribute("originalRequest");
	        StringBuffer buffer = new StringBuffer();
	        buffer.append("<div class=\"marginTopBottom20\"><span class=\"bold\">" + this.number + ".</span> ");
	        buffer.append("<a set=\"yes\" linkindex=\"" + this.number + "\" href=\""
	                + ((HTTPControllerConfiguration) this.configurationManager.readConfiguration(HTTPControllerConfiguration.class))
	                        .getListenerName() + "?stage=" + this.stage.getID() + "\">" + this.stage.getName() + "</a><br />");
	        for (String message : messages) {
	            int pos = 0;
	            int lastPos = 0;
	            // Drops any text from a < to the nearest following >, so tagged markup is not
	            // carried into the snippet.
	            message = message.replaceAll("\\<.*?>", "");
	            String messageLower = message.toLowerCase();
	            StringBuffer messageBuffer = new StringBuffer();
	            messageBuffer.append("<div class=\"marginleft20\">");
	            // Matching runs on the lowercased copy while slicing the original, so the output
	            // keeps its casing and case is ignored only when searchStr is lowercase. For
	            // example, "Foo bar foo" with "foo" gives bold "Foo", plain " bar ", bold "foo",
	            // with lastPos moving to 3 and then 11.
	            while ((pos = messageLower.indexOf(this.searchStr, lastPos)) >= 0) {
	                messageBuffer.append(message.substring(lastPos, pos));
	                messageBuffer.append("<span class=\"bold\">");
	                messageBuffer.append(message.substring(pos, pos + this.searchStr.length()));
	                messageBuffer.append("</span>");
	                lastPos = pos + this.searchStr.length();
	            }
	            // Appends the text after the last match, or the whole message when nothing
	            // matched.
	            messageBuffer.append(message.substring(lastPos));
	            messageBuffer.append("</div>");
	            buffer.append(messageBuffer.toString());
	        }
	        // The link points at the relative page path, while the visible text is the escaped
	        // full request URL with the stage ID appended.
	        buffer.append("<span class=\"bold marginleft20\">URL:</span>&nbsp;<a set=\"yes\" linkindex=\"" + this.number
	                + "\" href=\"page?stage=" + this.stage.getID() + "\">" + escapeHtml(HttpUtils.getRequestURL(servletRequest)) + "?stage="
	                + escapeHtml(this.stage.getID()) + "</a>");
	        buffer.append("</div>");
	        return buffer.toString();
	    }

	    /**
	     * Replaces the five HTML-special characters with entities; a null value becomes an empty
	     * string rather than "null".
	     */
	    private static String escapeHtml(Object value) {
	        if (value == null) {
	            return "";
	        }
	        String text = value.toString();
	        StringBuilder sb = new StringBuilder(text.length());
	        for (int i = 0; i < text.length(); i++) {
	            char c = text.charAt(i);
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

	    public List<String> getMessages() {
	        return this.messages;
	    }

	    public int getNumber() {
	        return this.number;
	    }

	    public String getSearchStr() {
	        return this.searchStr;
	    }

	    public IStage getStage() {
	        return this.stage;
	    }
	
	

}
