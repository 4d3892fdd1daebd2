package com.soldalio.cipl;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief A reply value split into its parts.
 * 
 * Unescaped tabs separate the parts; the escape character stands before a tab or an escape
 * character that belongs to a part.
 **/
public class CSplitBlob {

	 /** The unescaped parts. */
	private List<String> m_parts = new ArrayList<String>();

	/**
	 * @brief Splits a blob at its unescaped tabs and unescapes each part.
	 * 
	 * @param blob   [in] The reply value; an empty one has no parts.
	 * @param escape [in] Escape character used in the value.
	 **/
	public CSplitBlob(String blob, char escape) {
		// An empty blob gives no parts rather than one empty part.
		if (blob.isEmpty())
			return;
		int start = 0;
		for (int i = 0; i < blob.length(); i++) {
			// An escape skips the character after it, so an escaped tab stays inside its part.
			// With escape '\', "a\<tab>b<tab>c" gives "a<tab>b" and "c".
			if (blob.charAt(i) == escape)
				i++;
			else if (blob.charAt(i) == '\t') {
				m_parts.add(unescapeString(blob.substring(start, i), escape));
				start = i + 1;
			}
		}
		// The text after the last tab is always a part, so "a<tab>" gives "a" and "".
		m_parts.add(unescapeString(blob.substring(start), escape));
	}

	/**
	 * @brief Number of parts.
	 **/
	public int getCount() {
		return m_parts.size();
	}

	/**
	 * @brief The part at the given index, from 0.
	 **/
	public String getPart(int index) {
		return m_parts.get(index);
	}

	/**
	 * @brief Drops each escape character and keeps the character after it.
	 * 
	 * @param text   [in] The escaped text.
	 * @param escape [in] Escape character used in the text.
	 * 
	 * @return The unescaped text.
	 **/
	public static String unescapeString(String text, char escape) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == escape)
				i++;
			// A lone escape at the very end is dropped, because i has then passed the end.
			if (i < text.length())
				result.append(text.charAt(i));
		}
		return result.toString();
	}
}
