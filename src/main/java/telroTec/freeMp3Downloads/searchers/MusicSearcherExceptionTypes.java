package telroTec.freeMp3Downloads.searchers;

/* Types of exceptions to communicate what happen exactly during search */
public enum MusicSearcherExceptionTypes {
	/**
	 * Set when the request cannot reach the server.
	 */
	NO_INTERNET,
	INVALID_CHARACTER,
	UNKNOWN
}
