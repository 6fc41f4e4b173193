package unnamed;

/**
 * Receives events; CompositeListener fans every call out to its children. Each dispatchEventNNN
 * takes the event and its type, and type 4 asks a composite to visit its children in reverse.
 */
public interface Listener {
    void notifyChildren(Event event);

    void notifyAllChildren();

    void notifyReversedChildren();

    Event pop();

    void dispatchEvent001(Event e, int type);

    void dispatchEvent002(Event e, int type);

    void dispatchEvent003(Event e, int type);

    void dispatchEvent004(Event e, int type);

    void dispatchEvent005(Event e, int type);

    void dispatchEvent006(Event e, int type);

    void dispatchEvent007(Event e, int type);

    void dispatchEvent008(Event e, int type);

    void dispatchEvent010(Event e, int type);

    void dispatchEvent011(Event e, int type);

    void dispatchEvent012(Event e, int type);

    void dispatchEvent013(Event e, int type);

    void dispatchEvent015(Event e, int type);

    void dispatchEvent016(Event e, int type);

    void dispatchEvent017(Event e, int type);

    void dispatchEvent018(Event e, int type);

    void dispatchEvent020(Event e, int type);

    void dispatchEvent021(Event e, int type);

    void dispatchEvent022(Event e, int type);

    void dispatchEvent023(Event e, int type);

    void dispatchEvent025(Event e, int type);

    void dispatchEvent026(Event e, int type);

    void dispatchEvent027(Event e, int type);

    void dispatchEvent028(Event e, int type);

    void dispatchEvent030(Event e, int type);

    void dispatchEvent031(Event e, int type);

    void dispatchEvent032(Event e, int type);

    void dispatchEvent033(Event e, int type);

    void dispatchEvent035(Event e, int type);

    void dispatchEvent036(Event e, int type);

    void dispatchEvent037(Event e, int type);

    void dispatchEvent038(Event e, int type);

    void dispatchEvent040(Event e, int type);

    void dispatchEvent041(Event e, int type);

    void dispatchEvent042(Event e, int type);

    void dispatchEvent043(Event e, int type);

    void dispatchEvent045(Event e, int type);

    void dispatchEvent046(Event e, int type);

    void dispatchEvent047(Event e, int type);

    void dispatchEvent048(Event e, int type);

    void dispatchEvent050(Event e, int type);

    void dispatchEvent051(Event e, int type);

    void dispatchEvent052(Event e, int type);

    void dispatchEvent053(Event e, int type);

    void dispatchEvent054(Event e, int type);

    void dispatchEvent055(Event e, int type);

    void dispatchEvent056(Event e, int type);

    void dispatchEvent057(Event e, int type);

    void dispatchEvent059(Event e, int type);

    void dispatchEvent060(Event e, int type);

    void dispatchEvent061(Event e, int type);

    void dispatchEvent062(Event e, int type);

    void dispatchEvent064(Event e, int type);

    void dispatchEvent065(Event e, int type);

    void dispatchEvent066(Event e, int type);

    void dispatchEvent067(Event e, int type);

    void dispatchEvent069(Event e, int type);

    void dispatchEvent070(Event e, int type);

    void dispatchEvent071(Event e, int type);

    void dispatchEvent072(Event e, int type);

    void dispatchEvent073(Event e, int type);

    void dispatchEvent074(Event e, int type);

    void dispatchEvent075(Event e, int type);

    void dispatchEvent076(Event e, int type);

    void dispatchEvent077(Event e, int type);

    void dispatchEvent078(Event e, int type);

    void dispatchEvent079(Event e, int type);

    void dispatchEvent080(Event e, int type);

    void dispatchEvent081(Event e, int type);

    void dispatchEvent082(Event e, int type);

    void dispatchEvent083(Event e, int type);

    void dispatchEvent084(Event e, int type);

    void dispatchEvent085(Event e, int type);

    void dispatchEvent086(Event e, int type);

    void dispatchEvent087(Event e, int type);

    void dispatchEvent088(Event e, int type);

    void dispatchEvent089(Event e, int type);

    void dispatchEvent090(Event e, int type);

    void dispatchEvent091(Event e, int type);

    void dispatchEvent092(Event e, int type);

    void dispatchEvent093(Event e, int type);

    void dispatchEvent094(Event e, int type);

    void dispatchEvent095(Event e, int type);

    void dispatchEvent096(Event e, int type);

    void dispatchEvent097(Event e, int type);

    void dispatchEvent098(Event e, int type);

    void dispatchEvent099(Event e, int type);

    void dispatchEvent100(Event e, int type);

    void dispatchEvent101(Event e, int type);

    void dispatchEvent102(Event e, int type);

    void dispatchEvent103(Event e, int type);

    void dispatchEvent104(Event e, int type);

    void dispatchEvent105(Event e, int type);

    void dispatchEvent106(Event e, int type);

    void dispatchEvent107(Event e, int type);

    void dispatchEvent108(Event e, int type);

    void dispatchEvent109(Event e, int type);

    void dispatchEvent110(Event e, int type);

    void dispatchEvent111(Event e, int type);

    void dispatchEvent112(Event e, int type);

    void dispatchEvent113(Event e, int type);

    void dispatchEvent114(Event e, int type);

    void dispatchEvent115(Event e, int type);

    void dispatchEvent116(Event e, int type);

    void dispatchEvent117(Event e, int type);

    void dispatchEvent118(Event e, int type);

    void dispatchEvent119(Event e, int type);

    void dispatchEvent120(Event e, int type);

    void dispatchEvent121(Event e, int type);

    void dispatchEvent122(Event e, int type);

    void dispatchEvent123(Event e, int type);

    void dispatchEvent124(Event e, int type);

    void dispatchEvent125(Event e, int type);

    void dispatchEvent126(Event e, int type);

    void dispatchEvent127(Event e, int type);

    void dispatchEvent128(Event e, int type);

    void dispatchEvent129(Event e, int type);

    void dispatchEvent130(Event e, int type);

    void dispatchEvent131(Event e, int type);

    void dispatchEvent132(Event e, int type);

    void dispatchEvent133(Event e, int type);

    void dispatchEvent134(Event e, int type);

    void dispatchEvent135(Event e, int type);

    void dispatchEvent136(Event e, int type);

    void dispatchEvent137(Event e, int type);

    void dispatchEvent138(Event e, int type);

    void dispatchEvent139(Event e, int type);

    void dispatchEvent140(Event e, int type);

    void dispatchEvent141(Event e, int type);

    void dispatchEvent142(Event e, int type);

    void dispatchEvent143(Event e, int type);

    void dispatchEvent144(Event e, int type);

    void dispatchEvent145(Event e, int type);

    void dispatchEvent146(Event e, int type);

    void dispatchEvent147(Event e, int type);

    void dispatchEvent148(Event e, int type);

    void dispatchEvent149(Event e, int type);

    void dispatchEvent150(Event e, int type);

    void dispatchEvent151(Event e, int type);

    void dispatchEvent152(Event e, int type);

    void dispatchEvent153(Event e, int type);

    void dispatchEvent154(Event e, int type);

    void dispatchEvent155(Event e, int type);

    void dispatchEvent156(Event e, int type);

    void dispatchEvent157(Event e, int type);

    void dispatchEvent158(Event e, int type);

    void dispatchEvent159(Event e, int type);

    void dispatchEvent160(Event e, int type);

    void dispatchEvent161(Event e, int type);

    void dispatchEvent162(Event e, int type);

    void dispatchEvent163(Event e, int type);

    void dispatchEvent164(Event e, int type);

    void dispatchEvent165(Event e, int type);

    void dispatchEvent166(Event e, int type);

    void dispatchEvent167(Event e, int type);

    void dispatchEvent168(Event e, int type);

    void dispatchEvent169(Event e, int type);

    void dispatchEvent170(Event e, int type);

    void dispatchEvent171(Event e, int type);

    void dispatchEvent172(Event e, int type);

    void dispatchEvent173(Event e, int type);

    void dispatchEvent174(Event e, int type);

    void dispatchEvent175(Event e, int type);

    void dispatchEvent176(Event e, int type);

    void dispatchEvent177(Event e, int type);

    void dispatchEvent178(Event e, int type);

    void dispatchEvent179(Event e, int type);

    void dispatchEvent180(Event e, int type);

    void dispatchEvent181(Event e, int type);

    void dispatchEvent182(Event e, int type);

    void dispatchEvent183(Event e, int type);

    void dispatchEvent184(Event e, int type);

    void dispatchEvent185(Event e, int type);

    void dispatchEvent186(Event e, int type);

    void dispatchEvent187(Event e, int type);

    void dispatchEvent188(Event e, int type);

    void dispatchEvent189(Event e, int type);

    void dispatchEvent190(Event e, int type);

    void dispatchEvent191(Event e, int type);

    void dispatchEvent192(Event e, int type);

    void dispatchEvent193(Event e, int type);

    void dispatchEvent194(Event e, int type);

    void dispatchEvent195(Event e, int type);

    void dispatchEvent196(Event e, int type);

    void dispatchEvent197(Event e, int type);

    void dispatchEvent198(Event e, int type);

    void dispatchEvent199(Event e, int type);

    void dispatchEvent200(Event e, int type);

    void dispatchEvent201(Event e, int type);

    void dispatchEvent202(Event e, int type);

    void dispatchEvent203(Event e, int type);

    void dispatchEvent204(Event e, int type);

    void dispatchEvent205(Event e, int type);

    void dispatchEvent206(Event e, int type);

    void dispatchEvent207(Event e, int type);

    void dispatchEvent208(Event e, int type);

    void dispatchEvent209(Event e, int type);

    void dispatchEvent210(Event e, int type);

    void dispatchEvent211(Event e, int type);

    void dispatchEvent212(Event e, int type);

    void dispatchEvent213(Event e, int type);

    void dispatchEvent214(Event e, int type);

    void dispatchEvent215(Event e, int type);

    void dispatchEvent216(Event e, int type);

    void dispatchEvent217(Event e, int type);

    void dispatchEvent218(Event e, int type);

    void dispatchEvent219(Event e, int type);

    void dispatchEvent220(Event e, int type);

    void dispatchEvent221(Event e, int type);

    void dispatchEvent222(Event e, int type);

    void dispatchEvent223(Event e, int type);

    void dispatchEvent224(Event e, int type);

    void dispatchEvent225(Event e, int type);

    void dispatchEvent226(Event e, int type);

    void dispatchEvent227(Event e, int type);

    void dispatchEvent228(Event e, int type);

    void dispatchEvent229(Event e, int type);

    void dispatchEvent230(Event e, int type);

    void dispatchEvent231(Event e, int type);
}
