/*
 * Empty type that declares no fields or methods and carries no data.
 */
package kr.cysavik.photoping.android.model;

public class Report {
}
