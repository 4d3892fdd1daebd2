package com.soldalio.cipl;

/**
 * @brief The CIPL result codes.
 **/
public enum CiplError {
	/** It worked. */
	CI_SUCCESS(0),
	/** It failed. */
	CI_EFAIL(1),
	/** It is not allowed now. */
	CI_EACCESSDENIED(2),
	/** The time limit passed. */
	CI_ETIMEOUT(3);

	/** Number of the code in a reply. */
	private final int m_code;

	private CiplError(int code) {
		m_code = code;
	}

	/**
	 * @brief Number of the code, as a reply carries it in decimal text.
	 **/
	public int getCode() {
		return m_code;
	}

	/**
	 * @brief Tells whether the code is a failure.
	 * 
	 * @return false for CI_SUCCESS, true for every other code.
	 **/
	public boolean failed() {
		// CI_ETIMEOUT and CI_EACCESSDENIED count as failures too.
		return this != CI_SUCCESS;
	}

	/**
	 * @brief Turns the code of a reply back into its CiplError.
	 * 
	 * @param code [in] The number of the code as decimal text.
	 * 
	 * @return The CiplError of that number, or CI_EFAIL for a code it does not know.
	 **/
	public static CiplError getError(String code) {
		try {
			// No spaces are allowed, so " 0" and "" throw and give CI_EFAIL.
			int number = Integer.parseInt(code);
			for (CiplError error : values())
				if (error.m_code == number)
					return error;
		} catch (NumberFormatException e) {
		}
		return CI_EFAIL;
	}
}
