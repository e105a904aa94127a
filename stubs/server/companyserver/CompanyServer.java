/*
 * Stand-in for the insurance company's servers (the master, the default data server and the
 * branches), which cannot be reached from here; see README.md. A small HTTP server on 127.0.0.1
 * that works on its own data, stubs/server/data.json, and tells the servers apart by the host of
 * each request. start() points the JVM's http.proxyHost/http.proxyPort at it, so the app's
 * requests to its server names arrive here unchanged.
 */
package companyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class CompanyServer {

    private final HttpServer http;
    private final JSONObject data;

    private CompanyServer(JSONObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static CompanyServer start() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        CompanyServer server = new CompanyServer(new JSONObject(json));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
        return server;
    }

    /**
     * The proxy settings stay, so the app's servers are then unreachable.
     */
    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        byte[] body = new byte[0];
        try {
            URI uri = exchange.getRequestURI();
            JSONObject hosts = data.getJSONObject("hosts");
            String host = uri.getHost() + ":" + (uri.getPort() == -1 ? 80 : uri.getPort());
            if (hosts.has(host)) {
                JSONObject server = data.getJSONObject("servers").getJSONObject(hosts.getString(host));
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject result = answer(server, uri.getPath().substring(1), fields(form));
                if (result != null) {
                    status = 200;
                    body = new JSONObject().put("payload", result.toString()).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            status = 500;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> fields(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /**
     * The result object of one service, or null for a service this server does not serve.
     */
    private JSONObject answer(JSONObject server, String service, Map<String, String> in) throws Exception {
        int lang = in.containsKey("lang_id") ? Integer.parseInt(in.get("lang_id")) : 0;
        switch (service) {
            case "GetCompanyInfoCMD":
                return server.getJSONObject("company");
            case "GetNetworkProviderFormCMD":
                JSONObject firstCountry = server.getJSONArray("countries").getJSONObject(0);
                JSONObject firstCity = firstCountry.getJSONArray("cities").getJSONObject(0);
                return new JSONObject()
                        .put("providerTypes", named(server.getJSONArray("providerTypes"), lang))
                        .put("specs", named(server.getJSONArray("specs"), lang))
                        .put("countries", named(server.getJSONArray("countries"), lang))
                        .put("cities", named(firstCountry.getJSONArray("cities"), lang))
                        .put("areas", named(firstCity.getJSONArray("areas"), lang));
            case "GetCityCMD":
                JSONObject country = byId(server.getJSONArray("countries"), in.get("country_id"));
                return new JSONObject().put("city_list",
                        country == null ? new JSONArray() : named(country.getJSONArray("cities"), lang));
            case "GetAreaCMD":
                JSONObject city = city(server, in.get("city_id"));
                return new JSONObject().put("area_list",
                        city == null ? new JSONArray() : named(city.getJSONArray("areas"), lang));
            case "GetNetworkProviderListCMD":
                return new JSONObject().put("provider_list", search(server, in, lang));
            case "LoginCMD":
                JSONObject account = account(server, in);
                return account == null ? new JSONObject().put("status", "invalid")
                        : new JSONObject().put("status", "valid").put("name", account.getString("name"));
            case "SubmitGPSLocationCMD":
                JSONObject provider = account(server, in);
                if (provider == null) {
                    return new JSONObject().put("status", "invalid");
                }
                provider = byId(server.getJSONArray("providers"), String.valueOf(provider.getInt("provider")));
                provider.put("latitude", in.get("lat")).put("longitude", in.get("lon"));
                return new JSONObject().put("status", "done");
            default:
                return null;
        }
    }

    /**
     * The providers that match every filter given: -1 or empty means any; each keyword must start
     * a word of the name; a policy number keeps only that policy's network.
     */
    private JSONArray search(JSONObject server, Map<String, String> in, int lang) throws Exception {
        JSONArray found = new JSONArray();
        JSONArray providers = server.getJSONArray("providers");
        String policy = in.getOrDefault("policy_id", "-1");
        JSONArray network = server.getJSONObject("policies").optJSONArray(policy);
        for (int i = 0; i < providers.length(); i++) {
            JSONObject p = providers.getJSONObject(i);
            String name = p.getJSONArray("name").getString(lang);
            if (matches(in.get("country_id"), p.getInt("country")) && matches(in.get("city_id"), p.getInt("city"))
                    && matches(in.get("area_id"), p.getInt("area")) && matches(in.get("specialty_id"), p.getInt("spec"))
                    && (empty(in.get("provider_type")) || in.get("provider_type").equals(p.getString("type")))
                    && keywordsMatch(in.get("provider_name"), name)
                    && (empty(policy) || policy.equals("-1") || (network != null && contains(network, p.getInt("id"))))) {
                JSONObject spec = byId(server.getJSONArray("specs"), String.valueOf(p.getInt("spec")));
                if (spec == null) {
                    spec = byId(server.getJSONArray("providerTypes"), p.getString("type"));
                }
                JSONObject city = city(server, String.valueOf(p.getInt("city")));
                found.put(new JSONObject()
                        .put("id", p.getInt("id"))
                        .put("type", p.getString("type"))
                        .put("title", p.getJSONArray("title").getString(lang))
                        .put("name", name)
                        .put("specialty", spec.getJSONArray("name").getString(lang))
                        .put("city", city.getJSONArray("name").getString(lang))
                        .put("area", byId(city.getJSONArray("areas"), String.valueOf(p.getInt("area"))).getJSONArray("name").getString(lang))
                        .put("phone1", p.getString("phone1"))
                        .put("phone2", p.getString("phone2"))
                        .put("phone3", p.getString("phone3"))
                        .put("fax", p.getString("fax"))
                        .put("email", p.getString("email"))
                        .put("website", p.getString("website"))
                        .put("address", p.getJSONArray("address").getString(lang))
                        .put("latitude", p.getString("latitude"))
                        .put("longitude", p.getString("longitude")));
            }
        }
        return found;
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static boolean matches(String filter, int value) {
        return empty(filter) || filter.equals("-1") || filter.equals(String.valueOf(value));
    }

    private static boolean keywordsMatch(String keywords, String name) {
        if (empty(keywords)) {
            return true;
        }
        String words = " " + name.toLowerCase() + " ";
        for (String keyword : keywords.trim().toLowerCase().split("\\s+")) {
            if (!words.contains(" " + keyword)) {
                return false;
            }
        }
        return true;
    }

    private static boolean contains(JSONArray ids, int id) throws Exception {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getInt(i) == id) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject byId(JSONArray items, String id) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject city(JSONObject server, String id) throws Exception {
        JSONArray countries = server.getJSONArray("countries");
        for (int i = 0; i < countries.length(); i++) {
            JSONObject city = byId(countries.getJSONObject(i).getJSONArray("cities"), id);
            if (city != null) {
                return city;
            }
        }
        return null;
    }

    private static JSONObject account(JSONObject server, Map<String, String> in) throws Exception {
        JSONArray accounts = server.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("uname").equals(in.get("uname")) && account.getString("pass").equals(in.get("pass"))) {
                return account;
            }
        }
        return null;
    }

    /**
     * Items as the app reads them: id and the name in the language asked for.
     */
    private static JSONArray named(JSONArray items, int lang) throws Exception {
        JSONArray named = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            named.put(new JSONObject().put("id", item.get("id")).put("name", item.getJSONArray("name").getString(lang)));
        }
        return named;
    }
}
