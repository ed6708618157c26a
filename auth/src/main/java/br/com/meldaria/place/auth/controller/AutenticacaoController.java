/*
 * Maps four request paths to view names with no model data: login (GET only) to login, teste to
 * teste, portal to PortalCliente and place to MeldariaPlace.
 */
package br.com.meldaria.place.auth.controller;

import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class AutenticacaoController {
		
	@RequestMapping(value="login", method=RequestMethod.GET)
	public String login(@RequestParam(required=false) HttpSession session) {
		return "login";
	}
	
	/**
	 * With no method attribute, this mapping and the next two accept every HTTP method.
	 */
	@RequestMapping(value="teste")
	public String teste () {
		return "teste";
	}
	
	@RequestMapping(value="portal")
	public String portal () {
		return "PortalCliente";
	}
	
	@RequestMapping(value="place")
	public String place () {
		return "MeldariaPlace";
	}

}
