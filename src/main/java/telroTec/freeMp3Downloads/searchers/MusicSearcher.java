/*
 * Base for search back ends. Each instance owns a RestTemplate with a String converter added.
 * Subclasses return one page of songs, or null on failure, and record why in exceptionType for
 * getExceptionType.
 */
package telroTec.freeMp3Downloads.searchers;

import telroTec.freeMp3Downloads.model.Song;

import java.util.List;

import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public abstract class MusicSearcher {
	
	/**
	 * Null until a subclass sets it.
	 */
	private MusicSearcherExceptionTypes exceptionType;
	
	protected RestTemplate restTemplate = new RestTemplate(); 
	
	public MusicSearcher() {
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
	}
	
	public abstract List<Song> searchForSongs(String searchString);
	public abstract List<Song> searchForSongs(String searchString, int page);
	public abstract int getPageSize();
	
	public MusicSearcherExceptionTypes getExceptionType() {
		return exceptionType;
	}
	public void setExceptionType(MusicSearcherExceptionTypes exceptionType) {
		this.exceptionType = exceptionType;
	}

}
