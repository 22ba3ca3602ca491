package com.zallador.installer.utils;

import com.wm.distman.install.DistManUtils;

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
		// Uses the last '_', so a name with its own '_' keeps it: A_B_1.0 gives A_B.
		int index = canonicalId.lastIndexOf('_');
		return index < 0 ? canonicalId : canonicalId.substring(0, index);
	}

	private static String getVersion(String canonicalId) {
		// Without a '_', the whole id is taken as the version.
		return canonicalId.substring(canonicalId.lastIndexOf('_') + 1);
	}

	/**
	 * Maps each component name to its canonical id; a component offered in several versions keeps
	 * the greatest.
	 */
	public static Map<String, String> convertCanonicalIdToMapWithComponentNameAndCanonicalId(Set<String> canonicalIds) {
		Map<String, String> componentNameAndCanonicalId = new HashMap<String, String>();
		for (String canonicalId : canonicalIds) {
			componentNameAndCanonicalId.merge(getComponentName(canonicalId), canonicalId,
					(kept, other) -> DistManUtils.compareVersions(getVersion(kept), getVersion(other)) < 0 ? other : kept);
		}
		return componentNameAndCanonicalId;
	}

	public static Set<String> convertCollectionWithCannonicalIdsToComponentNames(Collection<String> canonicalIds) {
		// Several versions of one component collapse into a single name.
		return canonicalIds.stream().map(ProductUtil::getComponentName).collect(Collectors.toSet());
	}
}
