/*
 * Two CSS stylesheets that force every element to a dark background and light text: one dark grey,
 * one pure black. Both also colour links, visited links and two button classes, and use !important
 * so they win over the page's own rules.
 */
package unnamed;

public class ThemeStyles {

    public static String darkThemeCss =
            "* { background: #3C3F41 ! important; color: #F3F3F3 !important }\n" +
                    ":link, :link * { color: #CCFF33 !important }\n" +
                    ":visited, :visited * { color: #551A8B !important }\n" +
                    ".ics_button {background-color: #DD9106 !important}" +
                    ".ics_action_button {background-color: #DD9106 !important}";

    public static String blackThemeCss =
            "* { background: #000000 ! important; color: #F3F3F3 !important }\n" +
                    ":link, :link * { color: #CCFF33 !important }\n" +
                    ":visited, :visited * { color: #551A8B !important }\n" +
                    ".ics_button {background-color: #DD9106  !important}" +
                    ".ics_action_button {background-color: #DD9106 !important}";


}
