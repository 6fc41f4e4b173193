/*
 * Builds a static list of country flags, sorted by locale display name. It matches the device's
 * locales against a string array of name,code entries and keeps only codes that have a drawable
 * named after them. init must run first, because both loaders read the stored Context. Each code
 * is removed from codeToName once a locale matches it, so a country shared by several locales
 * yields a single flag.
 */
package unnamed;

import com.belroria.blue.R;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CountryFlags
{
   public static List<CountryFlag> flags;
   public static HashMap<String, String> codeToName;
   public static Context context;

   public static List<CountryFlag> getFlags()
   {
      return flags;
   }

   public static List<CountryFlag> findByName(String name)
   {
      List<CountryFlag> result = new ArrayList<>();
      // Builds the list on first use; matching on name is exact and case-sensitive.
      if(flags == null) {
         loadFlags();
      }

      for(CountryFlag flag: flags) {
         if(flag.name.equals(name)) {
            result.add(flag);
         }
      }
      return result;
   }

   public static void init(Context ctx)
   {
      context = ctx;
      loadCountryCodes();
      loadFlags();
   }

   public static void loadFlags()
   {
      flags = new ArrayList<>();
      Locale[] locales = Locale.getAvailableLocales();
      if(codeToName == null) {
         loadCountryCodes();
      }

      for(Locale l : locales) {
         String code = l.getCountry().toLowerCase();
         if(codeToName.containsKey(code)) {
            // getIdentifier returns 0 when no drawable carries that name, and such countries are
            // skipped.
            int ident = context.getResources().getIdentifier(code, "drawable",
                          context.getPackageName());
            if(ident != 0)
            {
               CountryFlag f = new CountryFlag();
               f.displayCountry = l.getDisplayCountry();
               f.name = codeToName.get(code);
               f.flagResId = ident;
               f.countryCode = code;
               flags.add(f);
            }
            codeToName.remove(code);
         }
      }
      Collections.sort(flags, new Comparator<CountryFlag>()
      {
         @Override
         public int compare(CountryFlag f1, CountryFlag f2)
         {
            return f1.displayCountry.compareTo(f2.displayCountry);
         }
      });
   }

   public static void loadCountryCodes()
   {
      codeToName = new HashMap<>();
      String[] countryNames = context.getResources().getStringArray(R.array.CountryCodes);
      for(int i = 0; i < countryNames.length; i++)
      {
         // Each entry is the name before the comma and the code after it, so "Germany,DE" maps key
         // "de" to "Germany"; an entry without a comma throws ArrayIndexOutOfBoundsException.
         String[] parts = countryNames[i].split(",");
         codeToName.put(parts[1].toLowerCase(), parts[0]);
      }
   }
}
