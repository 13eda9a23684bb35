/*
 * Builds HTML email markup by filling bracketed placeholder tokens in fixed template strings with
 * String.replace. Titles, card item keys and values, and URLs pass through escapeHtml. The content
 * arguments of the section and body builders are inserted unescaped, so the HTML returned by
 * buildCardHtml or the section builders can be nested inside another section or the email body.
 * Company, product, footer and link-label texts come from the configuration service passed to the
 * constructor, looked up for the caller's locale.
 */
package com.ibm.openpages.api.service.local.application;

import com.ibm.openpages.api.service.IConfigurationService;

import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;

/** Generate email HTML message body
 * 
 */

public class EmailContentBuilder 
{

	/**
	 * Keys of localized application texts that are resolved through cfgSvc for the locale given to
	 * each call.
	 */
	private static final String KEY_HEADER_COMPANY = "app.header.logo.company.label";
	private static final String KEY_HEADER_PRODUCT_NAME = "app.header.logo.product.label";
	private static final String KEY_EMAIL_CONTENT_FOOTER = "email.template.content.footer";
	private static final String KEY_EMAIL_CONTENT_URL_LABEL = "email.template.content.url.label";
	
	private static final String CONTENT_WRAPPER = "<!DOCTYPE HTML>" +
			"<html>" +
			"    <head/>" +
			"        <body style='font-family: ibm-plex-sans,HelveticaNeue,Helvetica,Arial,sans-serif;font-size: 14px;[$APPEND_STYLES$]'>" +
			"            <div style='color: [$COLOR$]; background-color: [$BACKGROUND_COLOR$];padding: 16px'>" +
			"                <span style='font-weight:600'><span style='font-weight:400'>[$COMPANY_NAME$]</span>&nbsp;[$PRODUCT_NAME$]</span>" +
			"                <h1 style='margin: 32px 0 0px;font-weight: 400;'>[$TITLE$]</h1>" +
			"            </div>" +
			"            [$CONTENT$]" +
			"            <div style='margin-top: 24px; padding: 16px 0 16px 8px;border-top: 1px solid #e0e0e0'>[$FOOTER_STRING$]</div>" +
			"        </body>" +
			"</html>";

	private static final String OUTER_SECTION =
			"<div style='margin:0 16px;'>" +
					"    <h3 style='padding: 8px 0 0px 8px;'>[$TITLE$]</h3>" +
					"    [$CONTENT$]" +
					"</div>";

	private static final String INNER_SECTION =
			"<div>" +
					"    <h4 style='margin: 24px 0 0 0; padding: 12px 0 12px 8px; border-top: 1px solid #e0e0e0;'>[$TITLE$]</h4>" +
					"    [$CONTENT$]" +
					"</div>";

	private static final String CARD =
			  "<div style='background-color: #f4f4f4; margin-bottom: 16px;'>" +
	          "    <div style='padding: 12px 12px 32px 12px; line-height: 20px;'>" +
			  "        <h4 style='margin:0'>[$TITLE$]</h4>" +
			  "        [$CONTENT$]" +
			  "        <a style='display:[$DISPLAY$]' href='[$URL$]'>[$URL_STRING$]</a>" +
			  "    </div>" +
			  "</div>";

	/**
	 * Set once by the constructor and used on every call that needs localized text.
	 */
	private IConfigurationService cfgSvc = null;

	/**
	 * @param cfgSvc configuration service used for localized texts
	 */
	public EmailContentBuilder(IConfigurationService cfgSvc) 
	{
		this.cfgSvc = cfgSvc;
	}

	/**
	 * @param locale locale of the localized texts
	 * @param title of the email
	 * @param content embedded into the email template
	 * @param appendStyles css styles provided by user
	 */
	public String buildEmailBodyHtml (Locale locale, String title, String content, String appendStyles)
	{	
		String body = CONTENT_WRAPPER;

		// The caller's CSS declarations are placed inside the body's style attribute, after the
		// base font-family and font-size rules.
		if (appendStyles != null)
			body = body.replace("[$APPEND_STYLES$]",appendStyles);
		body = body.replace("[$COMPANY_NAME$]",this.cfgSvc.getLocalizedApplicationText(KEY_HEADER_COMPANY, locale));
		body = body.replace("[$PRODUCT_NAME$]",this.cfgSvc.getLocalizedApplicationText(KEY_HEADER_PRODUCT_NAME, locale));
		// Only the title is escaped here; content goes in as raw markup, so it can carry nested
		// sections or cards.
		body = body.replace("[$TITLE$]",escapeHtml(title));
		// Header band colors: light text #f4f4f4 on a dark #161616 background.
		body = body.replace("[$COLOR$]","#f4f4f4");
		body = body.replace("[$BACKGROUND_COLOR$]","#161616");
		body = body.replace("[$CONTENT$]",content);

		// The localized footer may contain its own [$COMPANY_NAME$] and [$PRODUCT_NAME$] tokens,
		// which are filled here before the footer is inserted and are not escaped.
		String footer = this.cfgSvc.getLocalizedApplicationText (KEY_EMAIL_CONTENT_FOOTER, locale);
		footer = footer.replace("[$COMPANY_NAME$]",this.cfgSvc.getLocalizedApplicationText(KEY_HEADER_COMPANY, locale));
		footer = footer.replace("[$PRODUCT_NAME$]",this.cfgSvc.getLocalizedApplicationText(KEY_HEADER_PRODUCT_NAME, locale));		

		// The footer goes in after the body's own token replacements have already run, so its
		// tokens have to be filled separately above.
		body = body.replace("[$FOOTER_STRING$]",footer);

		return body;
	}
	
	public String buildOuterSectionHtml(String title, String content)
	{
		String outerSection = OUTER_SECTION;
		outerSection = outerSection.replace("[$TITLE$]", escapeHtml(title));
		// Content is not escaped, so HTML from buildInnerSectionHtml or buildCardHtml can be
		// nested here.
		outerSection = outerSection.replace("[$CONTENT$]", content);
		
		return outerSection;
	}
	
	public String buildInnerSectionHtml(String title, String content)
	{
		String innerSection = INNER_SECTION;
		innerSection = innerSection.replace("[$TITLE$]", escapeHtml(title));
		innerSection = innerSection.replace("[$CONTENT$]", content);
		
		return innerSection;
	}
	
	public String buildCardHtml(Locale locale, String title, SortedMap<String,String> items, String url)
	{
		String card = CARD;
		card = card.replace("[$TITLE$]", escapeHtml(title));
		StringBuilder strItems =  new StringBuilder();
		// Iteration follows the SortedMap's key order, and each entry becomes one escaped line:
		// for example, the entry Owner mapped to A&B yields <div>Owner: A&amp;B</div>. An empty
		// map leaves the card body empty.
		for (Map.Entry<String,String> item : items.entrySet())
			strItems.append("<div>").append(escapeHtml(item.getKey())).append(": ").append(escapeHtml(item.getValue())).append("</div>");
		card = card.replace("[$CONTENT$]", strItems.toString());
		// The href and its localized label are filled only for a non-empty url; otherwise the
		// anchor is hidden with display:none.
		if(url != null && url.length() != 0) {
			card = card.replace("[$URL$]", escapeHtml(url));
			card = card.replace("[$URL_STRING$]", this.cfgSvc.getLocalizedApplicationText(KEY_EMAIL_CONTENT_URL_LABEL, locale));
		} else {
			card = card.replace("[$DISPLAY$]", "none");
		}
		
		return card;
	}

	/**
	 * Escapes the five HTML-significant characters so text can sit in element content or
	 * single-quoted attributes such as href; null stays null. Example: a<b & 'c' becomes a&lt;b
	 * &amp; &#39;c&#39;.
	 */
	private static String escapeHtml(String value)
	{
		if (value == null)
			return null;
		// The builder is sized to the input length as a starting capacity; each escape sequence
		// only makes the output longer.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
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
