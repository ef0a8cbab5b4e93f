/*
 * Declares an empty public class with no fields or methods.
 */
package tko.fileoperations;

public class Lokalromlist {

}
