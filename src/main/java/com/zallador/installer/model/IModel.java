/*
 * Marker interface with no members, used by the password model types.
 */
package com.zallador.installer.model;

public interface IModel {

}
