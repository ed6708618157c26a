package br.com.meldaria.place.commons.infrastructure;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Dá acesso estático aos beans do contexto Spring da aplicação.
 *
 */
@Component
public class AppContext implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	/**
	 * @param name nome do bean
	 * @return o bean, ou NoSuchBeanDefinitionException se não houver
	 */
	public static Object getBean(String name) {
		return context.getBean(name);
	}
}
