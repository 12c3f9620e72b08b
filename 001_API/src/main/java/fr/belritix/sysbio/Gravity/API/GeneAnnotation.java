package fr.belritix.sysbio.Gravity.API;

/**
 * An annotation attached to a gene; the type parameter is the annotation's value type. A library
 * caller hands annotations in through Gene.addAnnotation.
 */
public interface GeneAnnotation<T> {
}
