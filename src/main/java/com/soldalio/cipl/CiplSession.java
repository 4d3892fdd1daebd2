package com.soldalio.cipl;

/**
 * @brief Interface for Java CIPL session.
 * 
 **/
public class CiplSession {

	 /** CIPL Interface. */
	private Cipl     m_cipl;
	 /** CIPL Session. */
	private String   m_session;
	 /** CIPL Cache Path. */
	private String   m_cachePath;
	 /** Characters escape. */
	private char     m_escape;

	/**
	 * @brief Constructor of CiplSession.
	 * 
	 * @param session [in] CIPL session.
	 * @param cipl    [in] CIPL interface.
	 * @param escape  [in] Escape character used in the returned values.
	 **/
	public CiplSession(String session, Cipl cipl, char escape) {
		// The session string is prefixed to every command sent through the shared Cipl instance,
		// which keeps commands bound to this session.
		m_cipl = cipl;
		m_session = session;
		m_escape = escape;
		// No cache path is set at first, so scans and scan storage are refused until setCachePath
		// is called.
		m_cachePath = null;
	}

	/**
	 * @brief Opens the given file.
	 * 
	 * @param media  [in] "video", "audio", "ginga application", "ginga NCL" and "ginga NCLua".
	 * @param source [in] The address name.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError openSource(String media, String source) {
		// Arguments are appended as-is with single spaces between them; nothing here escapes or
		// quotes a media name or source that contains spaces.
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "open " + media + " " + source));
	}

	/**
	 * @brief Close the current file.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError closeSource(){
		// Closing forgets the cache path, so after closeSource the caller must call setCachePath
		// again before any scan, rescan, store or restore.
		m_cachePath = null;
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "close"));
	}

	/**
	 * @brief Set the display window to render the video.
	 * 
	 * @param window [in] The render surface
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError setSurface(Object window) {
		// The surface is passed as an object through setWindow instead of as a text command, and
		// its result comes back already as a CiplError.
		return m_cipl.setWindow(m_session, window);
	}

	/**
	 * @brief Start rendering the video.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError play(){
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "play"));
	}

	/**
	 * @brief Pause the rendering.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError pause(){
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "pause"));
	}

	/**
	 * @brief Resume the rendering.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError resume(){
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "resume"));
	}

	/**
	 * @brief Stop the rendering.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError stop(){
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "stop"));
	}

	/**
	 * @brief Start the scan.
	 * 
	 * @param scanId [in] It should be one value from start, scan and rescan.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError start(String scanId) {
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "start " + scanId));
	}

	/**
	 * @brief Start the scan.
	 * 
	 * @param scanId [in] It should be one value from start, scan and rescan.
	 * @param args [in] It should be the param of start..
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError start(String scanId, String args) {
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "start " + scanId + " " + args));
	}

	/**
	 * @brief Stop the scan.
	 * 
	 * @param scanId [in] It should be current scan, file, frequency, region or signaltest.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError stop(String scanId) {
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "stop " + scanId));
	}

	/**
	 * @brief Set the cache path.
	 * 
	 * @param cachePath [in] The folder where the CIPL will store and load the cache files.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError setCachePath(String cachePath){
		// The path is recorded before the command runs, so it is kept and re-sent by later scan
		// calls even when this set command itself fails.
		m_cachePath = cachePath;
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "set syscachepath " + cachePath));
	}

	/**
	 * @brief Start the scan in frequency mode. Requires the cache path to be set.
	 * 
	 * @param nFrequencyBase [in] The frequency where to start.
	 * @param endFrequency [in] The frequency where to stop.
	 * @param nInterval [in] Units between frequencies in the scan.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError startScanFrequency(int nFrequencyBase, int endFrequency, int nInterval)
	{
		// A null cache path means no path has been set since construction or since the last
		// closeSource, so every scan, rescan, store and restore call refuses with CI_EACCESSDENIED
		// before sending anything.
		if(m_cachePath == null)
			return CiplError.CI_EACCESSDENIED;
		// The stored path is re-sent before each scan so the CIPL uses it even if a close or
		// another command changed it; the result of this set is discarded and only the scan
		// command's result is returned.
		m_cipl.convertReturnToError(m_cipl.execute(m_session, "set syscachepath " + m_cachePath));
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "startscan " + nFrequencyBase + " " + endFrequency + " " + nInterval));
	}

	/**
	 * @brief Start the rescan in frequency mode. Requires the cache path to be set.
	 * 
	 * @param nFrequencyBase [in] The frequency where to start.
	 * @param endFrequency [in] The frequency where to stop.
	 * @param nInterval [in] Units between frequencies in the scan.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError startReScanFrequency(int nFrequencyBase, int endFrequency, int nInterval)
	{
		if(m_cachePath == null)
			return CiplError.CI_EACCESSDENIED;
		m_cipl.convertReturnToError(m_cipl.execute(m_session, "set syscachepath " + m_cachePath));
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "startrescan " + nFrequencyBase + " " + endFrequency + " " + nInterval));
	}

	/**
	 * @brief Start the scan in region mode. Requires the cache path to be set.
	 * 
	 * @param userRegionId [in] The region ID.
	 * @param scanDataType [in] The scan data type.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError startScanRegion(int userRegionId, int scanDataType)
	{
		if(m_cachePath == null)
			return CiplError.CI_EACCESSDENIED;
		m_cipl.convertReturnToError(m_cipl.execute(m_session, "set syscachepath " + m_cachePath));
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "startscan region " + userRegionId + " " + scanDataType));
	}

	/**
	 * @brief Start the rescan in region mode. Requires the cache path to be set.
	 * 
	 * @param userRegionId [in] The region ID.
	 * @param scanDataType [in] The scan data type.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError startReScanRegion(int userRegionId, int scanDataType)
	{
		if(m_cachePath == null)
			return CiplError.CI_EACCESSDENIED;
		m_cipl.convertReturnToError(m_cipl.execute(m_session, "set syscachepath " + m_cachePath));
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "startrescan region " + userRegionId + " " + scanDataType));
	}

	/**
	 * @brief Start to scan the file.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError startScanFile()
	{
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "startscan file"));
	}

	/**
	 * @brief Stop any scan started.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError stopScan()
	{
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "stopscan"));
	}

	/**
	 * @brief Store the last scan in the cache path.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError storeScan()
	{
		if(m_cachePath == null)
			return CiplError.CI_EACCESSDENIED;
		m_cipl.convertReturnToError(m_cipl.execute(m_session, "set syscachepath " + m_cachePath));
		// The cache path is sent twice, once as the system setting and once as the argument of
		// storescan; only the storescan result is returned.
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "storescan " + m_cachePath));
	}

	/**
	 * @brief Restore the last stored scan from the cache path.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError restoreScan()
	{
		if(m_cachePath == null)
			return CiplError.CI_EACCESSDENIED;
		m_cipl.convertReturnToError(m_cipl.execute(m_session, "set syscachepath " + m_cachePath));
		// The cache path is sent twice, once as the system setting and once as the argument of
		// restorescan; only the restorescan result is returned.
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "restorescan " + m_cachePath));
	}

	/**
	 * @brief Waits for an event from the media element. It is possible to loop through the events calling waitFor for each one.
	 * 
	 * @param event [in] An event name. It should be from the table CIPL_EVENT_TABLE.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError waitFor(String event) {
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "wait " + event));
	}

	/**
	 * @brief Waits for an event from the media element. This API will return the timeout error in case of an specifield timeout limit. It is possible to loop through the events calling waitFor for each one. 
	 * 
	 * @param event   [in] An event name. It should be from the table CIPL_EVENT_TABLE.
	 * @param timeout [in] Timeout limit in seconds.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError waitFor(String event, int timeout) {
		// The timeout is appended as a plain integer in seconds after the event name.
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "wait " + event + " " + timeout));
	}

	/**
	 * @brief Select some resources.
	 * 
	 * @param method [in] It should be one value from release, tuner and dynamic.
	 * @param value  [in] It should be the value of tuner or dynamic.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError select(String method, int value) {
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "select " + method + " " + value));
	}

	/**
	 * @brief Read a value from the current media element.
	 * 
	 * @param command [in] The property you want to read. This property should be from the table CIPL_INTEGER_TABLE.
	 * 
	 * @return The property that was read or 0 in case of any problem.
	 **/
	public Integer getValue(String command){
		String[] returnVal = m_cipl.execute(m_session, "get " + command);

		// Element 0 of the reply is the error code and element 1 the value; a failure returns 0,
		// which cannot be told apart from a property whose real value is 0.
		if(CiplError.getError(returnVal[0]).failed())
			return 0;

		// A reply that is not a decimal integer makes parseInt throw NumberFormatException to the
		// caller.
		return Integer.parseInt(returnVal[1]);
	}

	/**
	 * @brief Sets a value in the current media element.
	 * 
	 * @param command [in] The property you want to set. This property should be from the table CIPL_INTEGER_TABLE.
	 * @param value   [in] A new value for the property.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError setValue(String command, int value) {		
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "set " + command + " " + value));
	}

	/**
	 * @brief Reads a string from the current media element.
	 * 
	 * @param command [in] The property you want to read. This property should be from the table CIPL_STRING_TABLE.
	 * 
	 * @return The property that was read or null in case of any problem.
	 **/
	public String getString(String command){
		String[] returnVal = m_cipl.execute(m_session, "get " + command);

		if(CiplError.getError(returnVal[0]).failed())
			return null;

		// String replies are unescaped with the escape character given to the constructor before
		// being returned.
		return CSplitBlob.unescapeString(returnVal[1], m_escape);
	}

	/**
	 * @brief Sets a string in the current media element.
	 * 
	 * @param command [in] The property you want to set. This property should be from the table CIPL_STRING_TABLE.
	 * @param value   [in] A new value for the property.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError setString(String command, String value) {
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "set " + command + " " + value));
	}

	/**
	 * @brief Reads the valid range of the property. Some values will have a valid range to be set between. For example the criteria for a nit table is 1,0,16.
	 * 
	 * @param command [in] The property you want to get the range. This property should be from the table CIPL_INTEGER_TABLE.
	 * 
	 * @return The range that was read or null in case of any problem.
	 **/
	public int[] getRange(String command){
		String[] returnVal = m_cipl.execute(m_session, "getrange " + command);

		if(CiplError.getError(returnVal[0]).failed())
			return null;

		// The reply holds three tab-separated integers, so the criteria example "1\t0\t16" becomes
		// {1, 0, 16}.
		String[] val = returnVal[1].split("\t");

		// Any field count other than three returns null, the same result as a command failure.
		if(val.length != 3)
			return null;

		int[] ret = new int[3];

		ret[0] = Integer.parseInt(val[0]);
		ret[1] = Integer.parseInt(val[1]);
		ret[2] = Integer.parseInt(val[2]);

		return  ret;
	}

	/**
	 * @brief Reads a table. Tables are comprised of lists of elements.
	 * 
	 * @param command [in] The property you want to read. This property should be from the table CIPL_ARRAY_TABLE.
	 * 
	 * @return The value that was read or null in case of any problem.
	 **/
	public String getArray(String command){
		String[] returnVal = m_cipl.execute(m_session, "getarray " + command);

		if(CiplError.getError(returnVal[0]).failed())
			return null;

		// Array replies use the same escape character as string replies and come back as one
		// unescaped string, not split into elements.
		return CSplitBlob.unescapeString(returnVal[1], m_escape);
	}

	/**
	 * @brief Sets a table. Tables are comprised of lists of elements.
	 * 
	 * @param command [in] The property you want to set. This property should be from the table CIPL_ARRAY_TABLE.
	 * @param value   [in] A new value for the property.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError setArray(String command, String value) {		
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "setarray " + command + " " + value));
	}

	/**
	 * @brief Sets the Window with an object.
	 * 
	 * @param command [in] The property you want to set. This property should be from the table CIPL_OBJECT_TABLE.
	 * @param value   [in] A new value for the property.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work, CI_SUCCESS if it worked, or null for an unsupported property.
	 **/
	public CiplError setObject(String command, Object value){
		// Only the exact, case-sensitive name "ginga display window" is handled, through
		// setDisplayWindow rather than a text command; a null command throws NullPointerException.
		if(command.equals("ginga display window"))
			return m_cipl.setDisplayWindow("ginga", m_session, value);
		// Unsupported properties return null rather than a CiplError, so callers must check for
		// null before calling failed().
		return null;
	}

	/**
	 * @brief Change a value in the current media element, recording the original value for restoration by a global reset.
	 * 
	 * @param command [in] The property you want to adjust. This property should be from the table CIPL_INTEGER_TABLE.
	 * @param value   [in] Both positive and negative values are permitted.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError adjustValue(String command, int value) {
		// The value is a signed offset, so a negative number is sent with its minus sign.
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "adjust " + command + " " + value));
	}

	/**
	 * @brief Snapshot operations are used to obtain an image from the media and saves it into a file.
	 * 
	 * @param value  [in] Full file path to store the image.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError snapshot(String value){
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "snapshot " + value));
	}

	/**
	 * @brief Snapshot operations are used to obtain an image from the media and saves it into a file.
	 * 
	 * @param value  [in] Full file path to store the image.
	 * @param object [in] It can be one of surface, main, wfd, dev1 or dev2.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError snapshot(String value, String object){
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "snapshot " + value + " " + object));
	}

	/**
	 * @brief Obtains one of the results of recent stages of execution.
	 * 
	 * @param value [in] It should be one of tssi or output
	 * 
	 * @return  The output of the CIPL function or null if any problem or if the output is empty.
	 **/
	public CSplitBlob show(String value){
		String[] returnVal = m_cipl.execute(m_session, "show " + value);

		// This checks failure through convertReturnToError on the whole reply, whereas the get
		// methods check only element 0 with CiplError.getError.
		if(m_cipl.convertReturnToError(returnVal).failed())
			return null;

		// An empty output returns null, so a null here means either a failed command or no output;
		// the two-argument show returns a blob even for empty output.
		if(returnVal[1].length() > 0)
			return new CSplitBlob(returnVal[1], m_escape);

		return null;
	}

	/**
	 * @brief Obtains one of the results of recent stages of execution.
	 * It can be one of tssi, output, videoprofile, audioprofile, videoframe or audioframe.
	 * 
	 * @param value [in] It should be one of tssi or output.
	 * @param args  [in] It should be the params for videoprofile, audioprofile, videoframe or audioframe.
	 * 
	 * @return The output of the CIPL function or null if any problem.
	 **/
	public CSplitBlob show(String value, String args){
		String[] returnVal = m_cipl.execute(m_session, "show " + value + " " + args);
		if(m_cipl.convertReturnToError(returnVal).failed())
			return null;

		// Unlike show(value), an empty but successful output still yields a CSplitBlob.
		return new CSplitBlob(returnVal[1], m_escape);
	}

	/**
	 * @brief Starts signal test on the given input source channel.
	 * 
	 * @param nInputSource [in] Which antena to use.
	 * @param nChannel [in] The channel.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError startSignalTest(int nInputSource, int nChannel)
	{
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "startsignaltest " + nInputSource + " " + nChannel));
	}

	/**
	 * @brief Stops a signal test started previously.
	 * 
	 * @return The CIPL error which represents the reason why it didn't work or CI_SUCCESS if it worked.
	 **/
	public CiplError stopSignalTest()
	{
		return m_cipl.convertReturnToError(m_cipl.execute(m_session, "stopsignaltest"));
	}

	/**
	 * @brief Sends the given command to the CIPL.
	 * 
	 * @param command [in] The command to be executed.
	 * 
	 * @return The return from the CIPL as a String array. The first element will be the error code and the rest will be the returned values.
	 **/
	public String[] execute(String command){
		// This is a raw passthrough: the reply array is returned unconverted, with the error code
		// in element 0 and any values after it.
		return m_cipl.execute(m_session, command);
	}
}
