package br.com.meldaria.place.core;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.ViewResolverRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Configuração Spring MVC: todos os componentes de br.com.meldaria.place, views JSP em
 * /WEB-INF/views, corpo XML sem charset lido como UTF-8, a resposta XML do XMLServiceBroker e as
 * transações de TransactionalAuth e TransactionalPortalCliente.
 */
@Configuration
@EnableWebMvc
@EnableTransactionManagement
@ComponentScan("br.com.meldaria.place")
public class WebConfig implements WebMvcConfigurer {

	@Override
	public void configureViewResolvers(ViewResolverRegistry registry) {
		registry.jsp("/WEB-INF/views/", ".jsp");
	}

	@Override
	public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
		converters.stream().filter(StringHttpMessageConverter.class::isInstance)
				.forEach(c -> ((StringHttpMessageConverter) c).setDefaultCharset(StandardCharsets.UTF_8));
		converters.add(new ResponseMessageConverter());
	}
}
