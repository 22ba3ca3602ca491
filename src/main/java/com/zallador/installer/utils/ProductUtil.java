package com.zallador.installer.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Conversions between canonical product ids (component name, '_', version) and component names.
 */
public class ProductUtil {

	/**
	 * The component name of a canonical id: everything up to its last '_'.
	 */
	public static String getComponentName(String canonicalId) {
		int index = canonicalId.lastIndexOf('_');
		return index < 0 ? canonicalId : canonicalId.substring(0, index);
	}

	public static Map<String, String> convertCanonicalIdToMapWithComponentNameAndCanonicalId(Set<String> canonicalIds) {
		Map<String, String> componentNameAndCanonicalId = new HashMap<String, String>();
		for (String canonicalId : canonicalIds) {
			componentNameAndCanonicalId.put(getComponentName(canonicalId), canonicalId);
		}
		return componentNameAndCanonicalId;
	}

	public static Set<String> convertCollectionWithCannonicalIdsToComponentNames(Collection<String> canonicalIds) {
		return canonicalIds.stream().map(ProductUtil::getComponentName).collect(Collectors.toSet());
	}
}
