// Small working replacement for the records server (not to be had): HTTP on 127.0.0.1 only,
// path /recordsweb2/apis, the form fields the app sends; the records are kept in memory.
// Alone: mvn -q compile exec:java -Dexec.mainClass=recordsweb2.ServidorRecords -Dexec.arguments=PORT
package recordsweb2;

import cat.lib.cript.CriptUtils;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ServidorRecords implements HttpHandler {

	static class Fila {
		int posicio;
		long punts;
		String nom;
	}

	static class Resposta {
		List<Fila> records = new ArrayList<Fila>();
		Fila record;
	}

	/** Per cada codi de joc, el millor record de cada idUser. */
	private final Map<String, Map<String, Fila>> jocs = new HashMap<String, Map<String, Fila>>();
	private HttpServer server = null;

	public static ServidorRecords start(int port) throws IOException {
		ServidorRecords res = new ServidorRecords();
		res.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		res.server.createContext("/recordsweb2/apis", res);
		res.server.start();
		return res;
	}

	public static void main(String[] args) throws IOException {
		System.out.println("port " + start(Integer.parseInt(args[0])).getPort());
	}

	public int getPort(){
		return server.getAddress().getPort();
	}

	public void stop(){
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String param : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] valor = param.split("=", 2);
			if (valor.length == 2) form.put(URLDecoder.decode(valor[0], StandardCharsets.UTF_8), URLDecoder.decode(valor[1], StandardCharsets.UTF_8));
		}
		byte[] body = respon(form).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Set-Cookie", "SID=" + UUID.randomUUID() + "; Path=/");
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private synchronized String respon(Map<String, String> form){
		Map<String, Fila> joc = jocs.computeIfAbsent(form.get("game"), k -> new LinkedHashMap<String, Fila>());
		String idUser = form.get("idUser");
		String punts = descodifica(form.get("sco"));
		if ("addRecord".equals(form.get("action")) && punts != null && punts.matches("\\d+") && CriptUtils.md5Cript(punts).equals(form.get("crc"))) {
			Fila actual = joc.get(idUser);
			if (actual == null || Long.parseLong(punts) > actual.punts) {
				Fila fila = new Fila();
				fila.punts = Long.parseLong(punts);
				fila.nom = form.get("name");
				joc.put(idUser, fila);
			}
		}
		List<Fila> ordre = new ArrayList<Fila>(joc.values());
		ordre.sort((a, b) -> Long.compare(b.punts, a.punts));
		Resposta res = new Resposta();
		int rows = Integer.parseInt(form.getOrDefault("rows", "20"));
		for (int cont = 0; cont < ordre.size(); cont++) {
			ordre.get(cont).posicio = cont + 1;
			if (cont < rows) res.records.add(ordre.get(cont));
		}
		res.record = joc.get(idUser);
		return new Gson().toJson(res);
	}

	/** L'altra banda de CriptUtils.bookCript. */
	private static String descodifica(String sco){
		if (sco == null) return null;
		String llibre = CriptUtils.LLIBRE;
		StringBuilder res = new StringBuilder();
		for (int cont = 0; cont < sco.length(); cont++) {
			int pos = llibre.indexOf(sco.charAt(cont));
			if (pos < 0) return null;
			res.append(llibre.charAt(Math.floorMod(pos - cont - 1, llibre.length())));
		}
		return res.toString();
	}
}
