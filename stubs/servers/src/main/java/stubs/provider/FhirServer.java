/*
 * Stand-in for a health provider's FHIR server (DSTU2, STU3 or R4), which can't be had. Written from
 * the app's HAPI FHIR client calls (metadata, read, search with _id, patient, _lastUpdated, _count and
 * token parameters, next-page links) and parsing with HAPI FHIR's own structures. It listens on
 * loopback over HTTPS (LoopbackTls) and holds only the resources the run gives it (put), stamping
 * each with meta.lastUpdated as a server does on store.
 *
 * The capability statement (metadata) names SmartAuthServer's endpoints in the SMART oauth-uris
 * extension and lists the resource types the server holds; it is served, like .well-known/smart-configuration, without a token. Every other
 * request needs a bearer token that SmartAuthServer says is live (401 otherwise). Searches answer a
 * searchset Bundle of at most _count (and setPageSize) entries, in the order put, with a next link
 * while more match, and the resources an _include (Type:reference) names that it holds; an unknown
 * search parameter answers 400, an unknown resource 404.
 * With a health-wallet issuer (issuing), the smart-configuration lists the health-cards capability,
 * and the patient of the token has the operations
 * Patient/{id}/$HealthWallet.connect (Parameters openidUrl, see HealthCardIssuerServer) and
 * $HealthWallet.issueVC, also named $health-cards-issue (Parameters verifiableCredential: a credential
 * holding the Patient and its Immunizations, none while it has none; 400 while no DID is connected).
 */
package stubs.provider;

import ca.uhn.fhir.context.BaseRuntimeChildDefinition;
import ca.uhn.fhir.context.BaseRuntimeElementCompositeDefinition;
import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.context.RuntimeResourceDefinition;
import ca.uhn.fhir.parser.DataFormatException;
import ca.uhn.fhir.util.FhirTerser;
import com.sun.net.httpserver.HttpExchange;

import org.hl7.fhir.instance.model.api.IBase;
import org.hl7.fhir.instance.model.api.IBaseBundle;
import org.hl7.fhir.instance.model.api.IBaseReference;
import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.instance.model.api.IPrimitiveType;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubs.JsonHttpServer;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class FhirServer extends JsonHttpServer
{
	private final FhirContext context;
	private final SmartAuthServer auth;
	private final Map<String, IBaseResource> resources = new LinkedHashMap<>();
	private int pageSize = 50;
	private stubs.healthcards.HealthCardIssuerServer issuer;
	
	private FhirServer (FhirVersionEnum version, SmartAuthServer auth) throws IOException
	{
		super(LoopbackTls.configurator());
		this.context = FhirContext.forCached(version);
		this.auth = auth;
	}
	
	/**
	 * Starts a server of this FHIR version on a free loopback port, taking the tokens auth issues.
	 */
	public static FhirServer start (FhirVersionEnum version, SmartAuthServer auth) throws IOException
	{
		return new FhirServer(version, auth);
	}
	
	/**
	 * The FHIR base, the provider directory's base_uri.
	 */
	public String baseUrl ()
	{
		return origin() + "/fhir";
	}
	
	/**
	 * Stores (or replaces, by type and id) one resource given as JSON; it must have an id.
	 */
	public synchronized FhirServer put (String json)
	{
		IBaseResource resource = context.newJsonParser().parseResource(json);
		if (resource.getIdElement().getIdPart() == null)
			throw new IllegalArgumentException("A resource needs an id");
		// A lastUpdated already in the given JSON is kept as it is, unlike a real server, which
		// sets meta.lastUpdated itself on every store.
		if (resource.getMeta().getLastUpdated() == null)
			resource.getMeta().setLastUpdated(new Date());
		resources.put(context.getResourceType(resource) + "/" + resource.getIdElement().getIdPart(), resource);
		return this;
	}
	
	public synchronized FhirServer clear ()
	{
		resources.clear();
		return this;
	}
	
	/**
	 * The most entries a search page holds, whatever _count asks.
	 */
	public synchronized FhirServer setPageSize (int size)
	{
		pageSize = size;
		return this;
	}
	
	/**
	 * Issues health-wallet credentials through this issuer (the operations above).
	 */
	public synchronized FhirServer issuing (stubs.healthcards.HealthCardIssuerServer issuer)
	{
		this.issuer = issuer;
		return this;
	}
	
	@Override
	protected String route (HttpExchange exchange) throws Refusal
	{
		String path = exchange.getRequestURI().getPath();
		path = path.startsWith("/fhir") ? path.substring(5) : path;
		exchange.getResponseHeaders().set("Content-Type", "application/fhir+json;charset=utf-8");
		// Only GET reads, searches and operation calls are served here, and anything else answers
		// 405; a real FHIR server also takes creates, updates, deletes and POST searches.
		if (!exchange.getRequestMethod().equals("GET") && !path.contains("/$"))
			throw new Refusal(405, "Only reads, searches and operations");
		if (path.equals("/metadata"))
			return capabilities();
		if (path.equals("/.well-known/smart-configuration"))
		{
			exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
			return smartConfiguration();
		}
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		// Any live token may read or search every stored resource, whichever patient it was issued
		// for; a SMART server limits access to the token's patient and scopes.
		if (header == null || !header.startsWith("Bearer ") || auth.patientOf(header.substring(7).trim()) == null)
		{
			exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer");
			throw new Refusal(401, "A live bearer token is needed");
		}
		String[] parts = path.replaceAll("^/+|/+$", "").split("/");
		if (parts.length == 3 && parts[0].equals("Patient") && parts[2].startsWith("$"))
			return operation(parts[1], parts[2], auth.patientOf(header.substring(7).trim()));
		if (parts.length == 2)
			return read(parts[0], parts[1]);
		if (parts.length == 1 && !parts[0].isEmpty())
			return search(parts[0], exchange.getRequestURI().getRawQuery());
		throw new Refusal(404, "Unknown path " + path);
	}
	
	private synchronized String operation (String patient, String name, String tokenPatient) throws Refusal
	{
		if (issuer == null || !patient.equals(tokenPatient))
			throw new Refusal(issuer == null ? 404 : 403, "No operation " + name + " on Patient/" + patient);
		List<String> values;
		String parameter = name.equals("$HealthWallet.connect") ? "openidUrl" : "verifiableCredential";
		switch (name)
		{
			case "$HealthWallet.connect" -> values = List.of(issuer.openidUrl(patient));
			case "$HealthWallet.issueVC", "$health-cards-issue" -> {
				List<String> entries = new ArrayList<>();
				boolean immunized = false;
				for (IBaseResource resource : resources.values())
				{
					String type = context.getResourceType(resource);
					boolean shot = type.equals("Immunization") && matches(type, resource, Map.of("patient", List.of(patient)));
					immunized |= shot;
					if (shot || type.equals("Patient") && resource.getIdElement().getIdPart().equals(patient))
						entries.add("{\"fullUrl\":\"resource:" + entries.size() + "\",\"resource\":" + context.newJsonParser().encodeResourceToString(resource) + "}");
				}
				values = issuer.issueVcs(patient, !immunized ? null : "{\"resourceType\":\"Bundle\",\"type\":\"collection\",\"entry\":[" + String.join(",", entries) + "]}");
				if (values == null)
					throw new Refusal(400, "No DID is connected to Patient/" + patient);
			}
			default -> throw new Refusal(404, "Unknown operation " + name);
		}
		return "{\"resourceType\":\"Parameters\",\"parameter\":[" + values.stream()
			.map(v -> "{\"name\":\"" + parameter + "\",\"valueString\":\"" + v + "\"}").collect(Collectors.joining(",")) + "]}";
	}
	
	private synchronized String read (String type, String id) throws Refusal
	{
		IBaseResource resource = resources.get(type + "/" + id);
		if (resource == null)
			throw new Refusal(404, type + "/" + id + " is not known");
		return context.newJsonParser().encodeResourceToString(resource);
	}
	
	private String search (String type, String rawQuery) throws Refusal
	{
		Map<String, List<String>> query = new LinkedHashMap<>();
		if (rawQuery != null)
			for (String pair : rawQuery.split("&"))
				if (!pair.isEmpty())
				{
					int eq = pair.indexOf('=');
					query.computeIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8), k -> new ArrayList<>())
						.add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
				}
		if (!context.getResourceTypes().contains(type))
			throw new Refusal(404, "Unknown resource type " + type);
		List<IBaseResource> matches = new ArrayList<>();
		for (Map.Entry<String, IBaseResource> entry : resources.entrySet())
			if (entry.getKey().startsWith(type + "/") && matches(type, entry.getValue(), query))
				matches.add(entry.getValue());
		int offset = query.containsKey("_offset") ? Integer.parseInt(query.get("_offset").get(0)) : 0;
		int count = Math.min(pageSize, query.containsKey("_count") ? Integer.parseInt(query.get("_count").get(0)) : pageSize);
		
		RuntimeResourceDefinition bundleDefinition = context.getResourceDefinition("Bundle");
		IBaseBundle bundle = (IBaseBundle) bundleDefinition.newInstance();
		set(bundleDefinition, bundle, "type", "searchset");
		set(bundleDefinition, bundle, "total", String.valueOf(matches.size()));
		query.remove("_offset");
		String self = baseUrl() + "/" + type + "?" + query.entrySet().stream()
			.flatMap(e -> e.getValue().stream().map(v -> URLEncoder.encode(e.getKey(), UTF_8) + "=" + URLEncoder.encode(v, UTF_8)))
			.collect(Collectors.joining("&"));
		link(bundleDefinition, bundle, "self", self + "&_offset=" + offset);
		if (offset + count < matches.size())
			link(bundleDefinition, bundle, "next", self + "&_offset=" + (offset + count));
		BaseRuntimeElementCompositeDefinition<?> entryDefinition = block(bundleDefinition, "entry");
		List<IBaseResource> page = matches.subList(Math.min(offset, matches.size()), Math.min(offset + count, matches.size()));
		for (IBaseResource resource : page)
		{
			IBase entry = add(bundleDefinition, bundle, "entry");
			set(entryDefinition, entry, "fullUrl", baseUrl() + "/" + type + "/" + resource.getIdElement().getIdPart());
			entryDefinition.getChildByName("resource").getMutator().addValue(entry, resource);
		}
		// An include names an element path (Type:element becomes Type.element) rather than a
		// search parameter as in FHIR, and a resource referenced from two page entries is added
		// twice.
		for (String include : query.getOrDefault("_include", List.of()))
			for (IBaseResource resource : page)
				for (IBase value : context.newTerser().getValues(resource, include.replace(':', '.')))
				{
					IBaseResource included = value instanceof IBaseReference reference
						? resources.get(reference.getReferenceElement().getResourceType() + "/" + reference.getReferenceElement().getIdPart()) : null;
					if (included != null)
					{
						IBase entry = add(bundleDefinition, bundle, "entry");
						set(entryDefinition, entry, "fullUrl", baseUrl() + "/" + context.getResourceType(included) + "/" + included.getIdElement().getIdPart());
						entryDefinition.getChildByName("resource").getMutator().addValue(entry, included);
						set(block(entryDefinition, "search"), add(entryDefinition, entry, "search"), "mode", "include");
					}
				}
		return context.newJsonParser().encodeResourceToString(bundle);
	}
	
	private boolean matches (String type, IBaseResource resource, Map<String, List<String>> query) throws Refusal
	{
		FhirTerser terser = context.newTerser();
		for (Map.Entry<String, List<String>> parameter : query.entrySet())
		{
			String name = parameter.getKey();
			for (String value : parameter.getValue())
			{
				boolean match;
				switch (name)
				{
					case "_count", "_offset", "_format", "_include" -> match = true;
					case "_id" -> match = List.of(value.split(",")).contains(resource.getIdElement().getIdPart());
					case "_lastUpdated" -> match = dateMatches(resource.getMeta().getLastUpdated(), value);
					case "patient", "subject", "policy-holder" -> {
						// The patient, subject and policy-holder parameters match any populated
						// reference to that id anywhere in the resource, unlike a real server,
						// where each parameter follows one defined element path.
						String id = value.substring(value.lastIndexOf('/') + 1);
						match = terser.getAllPopulatedChildElementsOfType(resource, IBaseReference.class).stream()
							.anyMatch(r -> id.equals(r.getReferenceElement().getIdPart())
								&& (r.getReferenceElement().getResourceType() == null || r.getReferenceElement().getResourceType().equals("Patient")));
					}
					default -> {
						List<String> codes = new ArrayList<>();
						try
						{
							List<IBase> elements = terser.getValues(resource, type + "." + name);
							for (IBase element : elements)
								if (element instanceof IPrimitiveType<?> primitive)
									codes.add(primitive.getValueAsString());
							if (codes.isEmpty() && !elements.isEmpty())
								for (IBase code : terser.getValues(resource, type + "." + name + ".coding.code"))
									codes.add(((IPrimitiveType<?>) code).getValueAsString());
						}
						catch (DataFormatException | IllegalArgumentException e)
						{
							throw new Refusal(400, "Unknown search parameter " + name);
						}
						match = false;
						for (String code : value.split(","))
							match |= codes.contains(code.substring(code.indexOf('|') + 1));
					}
				}
				if (!match)
					return false;
			}
		}
		return true;
	}
	
	private static boolean dateMatches (Date date, String value) throws Refusal
	{
		String prefix = value.length() > 2 && Character.isLetter(value.charAt(0)) ? value.substring(0, 2) : "eq";
		String text = prefix.equals("eq") && !value.startsWith("eq") ? value : value.substring(2);
		Instant bound;
		try
		{
			// A date bound is a single instant (a bare date is midnight UTC), so eq matches only
			// that exact instant, unlike FHIR, where eq on a date covers the whole day; sa and eb
			// are read as plain gt and lt.
			bound = text.length() <= 10 ? LocalDate.parse(text).atStartOfDay(ZoneOffset.UTC).toInstant() : OffsetDateTime.parse(text).toInstant();
		}
		catch (RuntimeException e)
		{
			throw new Refusal(400, "Bad date " + value);
		}
		int order = date.toInstant().compareTo(bound);
		return switch (prefix)
		{
			case "gt", "sa" -> order > 0;
			case "ge" -> order >= 0;
			case "lt", "eb" -> order < 0;
			case "le" -> order <= 0;
			case "ne" -> order != 0;
			default -> order == 0;
		};
	}
	
	private static BaseRuntimeElementCompositeDefinition<?> block (BaseRuntimeElementCompositeDefinition<?> definition, String name)
	{
		return (BaseRuntimeElementCompositeDefinition<?>) definition.getChildByName(name).getChildByName(name);
	}
	
	private static IBase add (BaseRuntimeElementCompositeDefinition<?> definition, IBase parent, String name)
	{
		BaseRuntimeChildDefinition child = definition.getChildByName(name);
		IBase value = child.getChildByName(name).newInstance(child.getInstanceConstructorArguments());
		child.getMutator().addValue(parent, value);
		return value;
	}
	
	private static void set (BaseRuntimeElementCompositeDefinition<?> definition, IBase parent, String name, String text)
	{
		((IPrimitiveType<?>) add(definition, parent, name)).setValueAsString(text);
	}
	
	private static void link (BaseRuntimeElementCompositeDefinition<?> bundleDefinition, IBase bundle, String relation, String url)
	{
		BaseRuntimeElementCompositeDefinition<?> linkDefinition = block(bundleDefinition, "link");
		IBase link = add(bundleDefinition, bundle, "link");
		set(linkDefinition, link, "relation", relation);
		set(linkDefinition, link, "url", url);
	}
	
	private synchronized String capabilities ()
	{
		boolean dstu2 = context.getVersion().getVersion().isOlderThan(FhirVersionEnum.DSTU3);
		String types = resources.keySet().stream().map(k -> k.substring(0, k.indexOf('/'))).distinct().sorted()
			.map(t -> "{\"type\":\"" + t + "\"}").collect(Collectors.joining(","));
		return "{\"resourceType\":\"" + (dstu2 ? "Conformance" : "CapabilityStatement") + "\",\"status\":\"active\","
			+ "\"date\":\"2024-01-01\",\"kind\":\"instance\",\"fhirVersion\":\"" + context.getVersion().getVersion().getFhirVersionString()
			+ "\",\"format\":[\"json\"],\"rest\":[{\"mode\":\"server\",\"security\":{\"extension\":[{\"url\":"
			+ "\"http://fhir-registry.smarthealthit.org/StructureDefinition/oauth-uris\",\"extension\":[{\"url\":\"authorize\","
			+ "\"valueUri\":\"" + auth.authorizeUrl() + "\"},{\"url\":\"token\",\"valueUri\":\"" + auth.tokenUrl() + "\"}]}]},"
			+ "\"resource\":[" + types + "]}]}";
	}
	
	private synchronized String smartConfiguration ()
	{
		return "{\"authorization_endpoint\":\"" + auth.authorizeUrl() + "\",\"token_endpoint\":\"" + auth.tokenUrl() + "\","
			+ "\"token_endpoint_auth_methods\":[\"client_secret_basic\",\"client_secret_post\"],\"response_types_supported\":[\"code\"],"
			+ "\"code_challenge_methods_supported\":[\"S256\",\"plain\"],\"capabilities\":[\"launch-standalone\",\"client-public\","
			+ "\"client-confidential-symmetric\",\"context-standalone-patient\",\"permission-patient\"" + (issuer != null ? ",\"health-cards\"" : "") + "]}";
	}
	
	@Override
	protected String refused (String message)
	{
		return "{\"resourceType\":\"OperationOutcome\",\"issue\":[{\"severity\":\"error\",\"code\":\"processing\",\"diagnostics\":\""
			+ message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}]}";
	}
}
