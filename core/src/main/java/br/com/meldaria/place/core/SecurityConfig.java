package br.com.meldaria.place.core;

import br.com.meldaria.place.auth.authentication.MeldariaPlaceAuthenticationProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.web.SecurityFilterChain;

/**
 * Login por formulário em /login, verificado apenas pelo MeldariaPlaceAuthenticationProvider;
 * todo o resto exige usuário autenticado. Os serviços XML (/services/**) ficam fora do CSRF.
 */
@Configuration
@EnableWebSecurity
public class SecurityConfig {

	@Bean
	public SecurityFilterChain securityFilterChain(HttpSecurity http, MeldariaPlaceAuthenticationProvider provider) throws Exception {
		http.authenticationManager(new ProviderManager(provider))
			.authorizeRequests().anyRequest().authenticated()
			.and().formLogin().loginPage("/login").defaultSuccessUrl("/place", true).failureUrl("/login?error").permitAll()
			.and().csrf().ignoringAntMatchers("/services/**");
		return http.build();
	}
}
