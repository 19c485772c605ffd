/*
 * Stand-in for the Samsung Wallet partner API's device check, which can't be had. It is written from
 * the calls of org.bralaren.android.phr.data.wallet.samsung.SamsungAPIWrapper. It listens on loopback
 * at an ephemeral port (the app reads it from the samsung.wallet.api.url setting), knows one partner
 * (its code sent as the partnerCode header) and the device models and countries the run gives it.
 *
 *   GET wallet/cmn/v2.0/device/available?serviceType=WALLET&modelName=..&countryCode=..:
 *       {resultCode: "0", resultMessage: "SUCCESS", available: whether the wallet serves that model in
 *       that country}.
 * A missing or unknown partnerCode answers 401; a missing parameter or another service type 400.
 */
package stubs.samsungwallet;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.JsonHttpServer;

public final class SamsungWalletServer extends JsonHttpServer
{
	private final String partnerCode;
	private final Set<String> models = new HashSet<>();
	private final Set<String> countries = new HashSet<>();
	
	private SamsungWalletServer (String partnerCode) throws IOException
	{
		this.partnerCode = partnerCode;
	}
	
	public static SamsungWalletServer start (String partnerCode) throws IOException
	{
		return new SamsungWalletServer(partnerCode);
	}
	
	public String baseUrl ()
	{
		return origin();
	}
	
	/** The wallet is available on this device model in this country. */
	public synchronized void serve (String model, String country)
	{
		models.add(model);
		countries.add(country);
	}
	
	@Override
	protected String route (HttpExchange exchange) throws Refusal
	{
		String path = exchange.getRequestURI().getPath();
		if (!exchange.getRequestMethod().equals("GET") || !path.equals("/wallet/cmn/v2.0/device/available"))
			throw new Refusal(404, "No such endpoint: " + path);
		if (!partnerCode.equals(exchange.getRequestHeaders().getFirst("partnerCode")))
			throw new Refusal(401, "Unknown partner");
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		for (String name : List.of("serviceType", "modelName", "countryCode"))
			if (query.getOrDefault(name, "").isEmpty())
				throw new Refusal(400, "Missing " + name);
		if (!query.get("serviceType").equals("WALLET"))
			throw new Refusal(400, "Unknown service type " + query.get("serviceType"));
		boolean available = models.contains(query.get("modelName")) && countries.contains(query.get("countryCode"));
		return JSON.toJson(Map.of("resultCode", "0", "resultMessage", "SUCCESS", "available", available));
	}
}
