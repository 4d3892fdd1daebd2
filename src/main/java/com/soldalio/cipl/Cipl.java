package com.soldalio.cipl;

/**
 * @brief Binding to the CIPL engine, shared by the sessions that drive it.
 * 
 * The engine's binding implements the calls that reach the engine; the library's caller creates it
 * and hands it to each CiplSession.
 **/
public abstract class Cipl {

	/**
	 * @brief Runs a command for a session in the engine.
	 * 
	 * @param session [in] CIPL session.
	 * @param command [in] The command to be executed.
	 * 
	 * @return The reply: the result code as decimal text, then the value, "" where there is none.
	 **/
	public abstract String[] execute(String session, String command);

	/**
	 * @brief Sets the window where the session renders the video.
	 * 
	 * @param session [in] CIPL session.
	 * @param window  [in] The render surface.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public abstract CiplError setWindow(String session, Object window);

	/**
	 * @brief Sets the display window of a middleware for the session.
	 * 
	 * @param type    [in] The middleware, "ginga".
	 * @param session [in] CIPL session.
	 * @param window  [in] The display window.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public abstract CiplError setDisplayWindow(String type, String session, Object window);

	/**
	 * @brief Reads the result of a reply.
	 * 
	 * @param reply [in] The reply of execute.
	 * 
	 * @return The CIPL error of the reply's result code.
	 **/
	public CiplError convertReturnToError(String[] reply) {
		// Only the first element is read, so a reply needs at least one element. A code that is
		// not a number, or that no CiplError has, reads as CI_EFAIL and so counts as failed.
		return CiplError.getError(reply[0]);
	}
}
