// Stand-in for the shop's remote server: the handler of one "Controller/action".
package stubserver;

import org.json.JSONObject;

@FunctionalInterface
public interface Route {
	/** The JSON reply (sent as HTTP 200); throwing ShopServer.Refusal answers {code, msg}. */
	JSONObject handle(Request r) throws Exception;
}
