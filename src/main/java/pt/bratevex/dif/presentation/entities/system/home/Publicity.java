/*
 * Supplies publicity markup within a configured date window, loaded either from a local template
 * or from a remote location. The last loaded content and its language are kept in static fields.
 * The whole lookup is synchronized, so concurrent callers read and refill that single cache one at
 * a time.
 */
package pt.bratevex.dif.presentation.entities.system.home;

import java.text.ParseException;
import java.util.Date;
import java.util.Objects;

import pt.bratevex.dif.presentation.config.PresentationConfiguration;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.utils.common.DateUtils;

public class Publicity {
	// By viewing publicity this way, we avoid to make a remote call every time we need to get the publicity
	private static String publicityContent = null;
	/**
	 * Language the cached content was loaded for; a request in another language reloads and
	 * replaces the single cached entry.
	 */
	private static String publicityLanguage = null;

	public static synchronized String getPublicityContent(String language) {
		String initialDate = PresentationConfiguration.getInstance().getInitialShowPublicityDate();
		String endDate = PresentationConfiguration.getInstance().getEndShowPublicityDate();
		String publicityContentLocation = PresentationConfiguration.getInstance().getPublicityContentLocation();

		// If any of the three settings is missing or empty, all checks are skipped and whatever is
		// cached is returned, which is null until something has been loaded.
		if (initialDate != null && endDate != null && publicityContentLocation != null && !"".equals(initialDate) && !"".equals(endDate) && !"".equals(publicityContentLocation)) {
			try {
				Date initPubDate = DateUtils.stringToSimpleDate(initialDate);
				Date endPubDate = DateUtils.stringToSimpleDate(endDate);
				Date present = new Date(); 

				// Outside the window, or when a date fails to parse, null is returned and the
				// cache is left as it is.
				if((initPubDate.getTime() > present.getTime()) || (endPubDate.getTime() < present.getTime())){
					return null;
				}

			} catch (ParseException e) {
				DIFLogger.getLogger().debug(e);
				return null;
			}
			if(publicityContent!=null && Objects.equals(publicityLanguage, language)) {
				return publicityContent;
			}

			// A location containing http or ftp anywhere is fetched remotely; any other location
			// is loaded as a template, and a template failure returns null without touching the
			// cache or its language.
			if(!publicityContentLocation.contains("http") && !publicityContentLocation.contains("https") && !publicityContentLocation.contains("ftp")){
				try {
					publicityContent = TemplateUtils.getTemplateContent(publicityContentLocation, language, null).toString();
				} catch (Exception e) {
					return null;
				} 
			}
			else
				publicityContent = TemplateUtils.getRemoteTemplate(publicityContentLocation, language);
			publicityLanguage = language;
		}

		return publicityContent;
	}

}
