/*
 * Sort directions an OrderQuery can request, including leaving order unspecified.
 */
package de.valnelio.azatothbasic.storage.queryelements;

public enum OrderDirection {
	ASCENDING,
	DESCENDING,
	UNSPECIFIED,
}
