package com.belroria.blue.base.model.sumlet;

/**
 * The data kept for one supported company, read from JSON into SupportedCompanies.
 */
public class CompanySupportedData {
}
