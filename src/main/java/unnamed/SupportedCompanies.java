/*
 * Holds a map from String keys to CompanySupportedData in one public field.
 */
package unnamed;

import com.belroria.blue.base.model.sumlet.CompanySupportedData;

import java.util.Map;

public class SupportedCompanies {
    public Map<String, CompanySupportedData> companies;
}
