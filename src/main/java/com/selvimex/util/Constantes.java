/*
 * Builds every web service endpoint URL by appending a fixed path to one base URL, which the
 * system property com.selvimex.url_web_service overrides when it is set.
 */
package com.selvimex.util;

public final class Constantes {

    /**
     * Read once when the class initializes, so changing the property after that affects neither
     * this value nor the endpoints derived from it.
     */
    public static final String URL_WEB_SERVICE = System.getProperty("com.selvimex.url_web_service", "https://library-api.example/api/v1");

    /**
     * Package-private, so only code in this package, such as Requests, can build calls from these
     * endpoints.
     */
    static final String URL_WEB_SERVICE_BUSCA = URL_WEB_SERVICE + "/books";//EndPoint
    static final String URL_WEB_SERVICE_LOGIN = URL_WEB_SERVICE + "/token";//EndPoint
    static final String URL_WEB_SERVICE_LOGOUT = URL_WEB_SERVICE + "/logout";//EndPoint
    static final String URL_WEB_SERVICE_EXTRATO = URL_WEB_SERVICE + "/extrato";//EndPoint
    static final String URL_WEB_SERVICE_RENOVAR_LIVRO = URL_WEB_SERVICE + "/renovar_livro";//EndPoint
    static final String URL_WEB_SERVICE_RESERVAR_LIVRO = URL_WEB_SERVICE + "/reservar_livro";//EndPoint
    static final String URL_WEB_SERVICE_ELIMINAR_RESERVA = URL_WEB_SERVICE + "/eliminar_reserva";//EndPoint
}
