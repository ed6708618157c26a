/*
 * Lets Spring MVC write a JAX-RS Response returned by a handler as an application/xml body in
 * UTF-8. supports accepts Response and any subclass. Reading is refused, and writeInternal copies
 * the text of the entity into the body.
 */
package br.com.meldaria.place.core;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.core.Response;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.util.StreamUtils;

/**
 * Escreve a entidade de um javax.ws.rs.core.Response, o retorno do XMLServiceBroker, como XML.
 */
public class ResponseMessageConverter extends AbstractHttpMessageConverter<Response> {

	public ResponseMessageConverter() {
		super(StandardCharsets.UTF_8, MediaType.APPLICATION_XML);
	}

	@Override
	protected boolean supports(Class<?> clazz) {
		return Response.class.isAssignableFrom(clazz);
	}

	@Override
	public boolean canRead(Class<?> clazz, MediaType mediaType) {
		// Because canRead is false here, Spring never picks this converter for a request body, so
		// readInternal is never reached from that path.
		return false;
	}

	@Override
	protected Response readInternal(Class<? extends Response> clazz, HttpInputMessage inputMessage) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void writeInternal(Response response, HttpOutputMessage outputMessage) throws IOException {
		// String.valueOf turns a null entity into the text "null" instead of throwing, and any
		// other entity object is written through its toString.
		StreamUtils.copy(String.valueOf(response.getEntity()), StandardCharsets.UTF_8, outputMessage.getBody());
	}
}
