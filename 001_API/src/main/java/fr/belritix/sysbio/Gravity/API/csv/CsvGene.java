package fr.belritix.sysbio.Gravity.API.csv;

import fr.belritix.sysbio.Gravity.API.gemini.HgncGene;

/**
 * A gene of a CSV cohort: an HGNC gene holding the CsvVariant objects that CsvDatabase adds.
 */
public class CsvGene extends HgncGene {
}
