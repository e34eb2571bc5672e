package allezo.androidUtils.network;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * A RestTemplate whose connections give up after the given time.
 */
public class RestTemplateEx extends RestTemplate {

	/**
	 * @param timeout the connect and the read timeout, in milliseconds
	 */
	public RestTemplateEx(int timeout) {
		SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
		requestFactory.setConnectTimeout(timeout);
		requestFactory.setReadTimeout(timeout);
		setRequestFactory(requestFactory);
	}
}
