package com.ralvabex.loader.util;

import com.ralvabex.loader.exception.ValidationException;
import com.ralvabex.model.patient.CareSite;
import com.ralvabex.model.patient.ClinicalActor;
import com.ralvabex.model.patient.ClinicalCode;
import com.ralvabex.model.patient.CodedBaseObject;
import com.ralvabex.model.patient.ExternalID;
import com.ralvabex.model.patient.Gender;
import com.ralvabex.model.patient.Name;
import com.ralvabex.model.patient.TelephoneNumber;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Reads the cells of the input files.
 * <ul>
 * <li>external id: ID^TYPE^AUTHORITY</li>
 * <li>clinical code: DISPLAY^CODE^SYSTEM^OID^VERSION</li>
 * <li>lists in one cell are separated by ';' (a '\;' stays in the item), metadata is KEY=VALUE;KEY=VALUE</li>
 * <li>dates: yyyy-MM-dd</li>
 * </ul>
 */
public class ParserUtils {

	private static final DateTimeFormatter DATE = DateTimeFormat.forPattern("yyyy-MM-dd").withZoneUTC();

	public static ExternalID parseExternalID(String cell) throws ValidationException {
		return parseExternalID(cell, null);
	}

	/**
	 * @param defaultAuthority the authority of an id whose cell names none
	 */
	public static ExternalID parseExternalID(String cell, String defaultAuthority) throws ValidationException {
		String[] parts = split(cell, '^', 3);
		if (StringUtils.isBlank(parts[0])) {
			throw new ValidationException("external id is blank: " + cell);
		}
		ExternalID id = new ExternalID();
		id.setId(parts[0]);
		id.setType(StringUtils.trimToNull(parts[1]));
		id.setAssignAuthority(StringUtils.isBlank(parts[2]) ? defaultAuthority : parts[2]);
		return id;
	}

	public static Set<ExternalID> parseMultiID(String cell) throws ValidationException {
		Set<ExternalID> ids = new LinkedHashSet<ExternalID>();
		for (String item : unescape(cell, ";")) {
			ids.add(parseExternalID(item));
		}
		return ids;
	}

	public static ClinicalCode parseClinicalCode(String cell) {
		if (StringUtils.isBlank(cell)) {
			return null;
		}
		String[] parts = split(cell, '^', 5);
		ClinicalCode code = new ClinicalCode();
		code.setDisplayName(StringUtils.trimToNull(parts[0]));
		code.setCode(StringUtils.trimToNull(parts[1]));
		code.setCodingSystem(StringUtils.trimToNull(parts[2]));
		code.setCodingSystemOID(StringUtils.trimToNull(parts[3]));
		code.setCodingSystemVersions(StringUtils.trimToNull(parts[4]));
		return code;
	}

	public static List<ClinicalCode> parseMultiCode(String cell) {
		List<ClinicalCode> codes = new ArrayList<ClinicalCode>();
		for (String item : unescape(cell, ";")) {
			codes.add(parseClinicalCode(item));
		}
		return codes;
	}

	public static Map<String, String> parseMetadata(String cell) {
		Map<String, String> metadata = new LinkedHashMap<String, String>();
		for (String item : unescape(cell, ";")) {
			metadata.put(StringUtils.substringBefore(item, "=").trim(), StringUtils.substringAfter(item, "=").trim());
		}
		return metadata;
	}

	/**
	 * @return the date of a yyyy-MM-dd cell at midnight UTC, or null for a blank cell
	 */
	public static DateTime parseDateTime(String cell) {
		return StringUtils.isBlank(cell) ? null : DATE.parseDateTime(cell.trim());
	}

	/**
	 * @param cells the given names, family names, prefixes and suffixes cells
	 */
	public static Name parseName(String[] cells) {
		Name name = new Name();
		name.setGivenNames(unescape(cells[0], ";"));
		name.setFamilyNames(unescape(cells[1], ";"));
		name.setPrefixes(unescape(cells[2], ";"));
		name.setSuffixes(unescape(cells[3], ";"));
		return name;
	}

	public static Gender parseGender(String cell) {
		String value = StringUtils.trimToEmpty(cell).toUpperCase();
		if (value.equals("M") || value.equals("MALE")) {
			return Gender.MALE;
		}
		if (value.equals("F") || value.equals("FEMALE")) {
			return Gender.FEMALE;
		}
		return Gender.UNKNOWN;
	}

	public static CareSite parseCareSite(String cell) {
		if (StringUtils.isBlank(cell)) {
			return null;
		}
		CareSite site = new CareSite();
		site.setCareSiteName(unescape(cell));
		return site;
	}

	public static TelephoneNumber parsePhoneNumber(String cell) {
		if (StringUtils.isBlank(cell)) {
			return null;
		}
		TelephoneNumber number = new TelephoneNumber();
		number.setPhoneNumber(cell.trim());
		return number;
	}

	/**
	 * A relative file: URI (file:docs/a.pdf) is taken from the current directory.
	 */
	public static URI parseURI(String cell) throws URISyntaxException {
		if (StringUtils.isBlank(cell)) {
			return null;
		}
		URI uri = new URI(cell.trim());
		if ("file".equalsIgnoreCase(uri.getScheme()) && uri.isOpaque()) {
			uri = Paths.get(uri.getSchemeSpecificPart()).toAbsolutePath().toUri();
		}
		return uri;
	}

	public static String unescape(String cell) {
		return StringEscapeUtils.unescapeJava(StringUtils.trimToEmpty(cell));
	}

	/**
	 * @return the non-blank items of a cell split on the separator, each unescaped
	 */
	public static List<String> unescape(String cell, String separator) {
		List<String> items = new ArrayList<String>();
		for (String item : StringUtils.trimToEmpty(cell).split("(?<!\\\\)" + Pattern.quote(separator))) {
			if (!StringUtils.isBlank(item)) {
				items.add(unescape(item));
			}
		}
		return items;
	}

	/**
	 * @return the path of an input, a relative path taken from the working directory
	 */
	public static String toPath(String path, String workingDir) {
		return Paths.get(workingDir).resolve(path.trim()).normalize().toString();
	}

	/**
	 * @return the key on which records of different files are matched: the id and its authority
	 */
	public static String externalIdToKey(ExternalID id) {
		return id.getId() + "^" + id.getAssignAuthority();
	}

	/**
	 * Gives the object one clinical actor per provider id in the cell, the first as its primary actor and the
	 * rest as supplementary ones. The actors hold only the id; ProvidersMerger swaps them for the Providers
	 * file's actors.
	 */
	public static List<ClinicalActor> mergeProvidersIntoBaseObject(String cell, CodedBaseObject object) throws ValidationException {
		List<ClinicalActor> actors = new ArrayList<ClinicalActor>();
		List<UUID> supplementary = new ArrayList<UUID>();
		for (ExternalID id : parseMultiID(cell)) {
			ClinicalActor actor = new ClinicalActor();
			actor.setOriginalId(id);
			if (actors.isEmpty()) {
				object.setPrimaryClinicalActorId(actor.getClinicalActorId());
			} else {
				supplementary.add(actor.getClinicalActorId());
			}
			actors.add(actor);
		}
		object.setSupplementaryClinicalActors(supplementary);
		return actors;
	}

	private static String[] split(String cell, char separator, int count) {
		String[] parts = new String[count];
		String[] found = StringUtils.splitPreserveAllTokens(StringUtils.trimToEmpty(cell), separator);
		for (int i = 0; i < count; i++) {
			parts[i] = i < found.length ? found[i].trim() : "";
		}
		return parts;
	}
}
