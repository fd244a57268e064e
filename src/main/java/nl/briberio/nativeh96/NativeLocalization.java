/*
 * Translates fixed Dutch interface strings into one of five other languages and reports whether
 * the chosen language is written right to left. A caller builds an instance from a language tag,
 * which the constructor reduces to a supported two-letter code, with Dutch as the default. Each
 * call to t then looks up a Dutch source string in a static table and picks the column for that
 * code. The table is a class-wide map filled once by the static initializer through put, so every
 * instance shares it. Text missing from the table comes back unchanged, and so does all text when
 * the language is Dutch.
 */
package nl.briberio.nativeh96;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An instance holds only the resolved language code and never changes it, so one object can be
 * reused for every lookup in that language.
 */
final class NativeLocalization {
    /**
     * Position 0 is Dutch, the source language, and positions 1 to 5 line up with the translation
     * columns stored by put. That is why a code's languageIndex minus one gives its column. Adding
     * a language means appending its code here and adding a matching argument to put and to every
     * row.
     */
    private static final String[] SUPPORTED = {"nl", "en", "de", "fr", "pl", "ar"};
    /**
     * Keyed by the exact Dutch text, including case, punctuation and trailing dots. Each value
     * holds five translations in the order en, de, fr, pl, ar. In the shown code it is written
     * only while the class initializes and is read afterwards by t.
     */
    private static final Map<String, String[]> COPY = new HashMap<>();

    /**
     * Always one of the codes in SUPPORTED, because it is set only from the result of normalize.
     */
    private final String language;

    /**
     * A null or empty tag means the device's default locale is used; any other tag is taken as
     * given, so an explicit choice by the caller wins over the system language.
     */
    public NativeLocalization(String requested) {
        // Only the empty string triggers the default. A tag of blank spaces is not empty here, so
        // normalize trims it to nothing and it resolves to nl rather than to the system language.
        String candidate = requested == null || requested.isEmpty() ? Locale.getDefault().getLanguage() : requested;
        // normalize also handles a default locale whose language is not supported; for example, a
        // default of es becomes nl.
        language = normalize(candidate);
    }

    /**
     * Reduces a language tag to a supported code. It trims and lowercases the tag, keeps only the
     * part before the first hyphen, and returns that part if it is listed in SUPPORTED, otherwise
     * nl. For example, " EN-gb " becomes en, "ar-EG" becomes ar, and both "es" and null become nl.
     */
    public static String normalize(String tag) {
        // Locale.ROOT keeps lowercasing independent of the device locale, so a tag such as "FR"
        // maps to fr whatever locale-specific casing rules apply.
        String value = tag == null ? "" : tag.trim().toLowerCase(Locale.ROOT);
        // Only a hyphen splits the tag. A tag like en_US has no hyphen, is compared whole, matches
        // nothing and falls back to nl. A tag that starts with a hyphen is cut to the empty string
        // and also ends as nl.
        if (value.contains("-")) {
            value = value.substring(0, value.indexOf('-'));
        }
        // A linear scan over the six codes. Returning value instead of the array element gives the
        // same result, since the two are equal.
        for (String supported : SUPPORTED) {
            if (supported.equals(value)) {
                return value;
            }
        }
        // Dutch is the fallback because it is the source language of the table, so t can always
        // return the text exactly as written.
        return "nl";
    }

    /**
     * Arabic is the only supported code flagged here; callers can use this to mirror their layout.
     */
    public boolean isRtl() {
        return "ar".equals(language);
    }

    /**
     * Returns the normalized code, never the raw tag given to the constructor.
     */
    public String language() {
        return language;
    }

    /**
     * Returns the translation of a Dutch source string for this instance's language. With language
     * de, t("Opslaan") finds the Opslaan row; languageIndex("de") is 3, so column 2 gives
     * "Speichern". Unknown text is returned as passed, so an untranslated string still shows in
     * Dutch instead of failing.
     */
    public String t(String source) {
        // Dutch needs no lookup because the keys already are the Dutch text. A null source is
        // returned as null before it can reach the map.
        if (source == null || "nl".equals(language)) {
            return source;
        }
        // The lookup needs an exact match, so "Bekeken" with a capital would not find the
        // lowercase "bekeken" row and would come back untranslated.
        String[] values = COPY.get(source);
        if (values == null) {
            return source;
        }
        // The index is recomputed on each call. Because language comes from normalize it is always
        // found, giving 1 to 5 for the non-Dutch codes that reach this point.
        int index = languageIndex(language);
        // The index > 0 guard keeps index - 1 from becoming -1 for a Dutch or unknown code; in
        // either case the source text comes back.
        return index > 0 ? values[index - 1] : source;
    }

    /**
     * Returns the position of a code in SUPPORTED, or 0 when the code is absent; t treats 0 the
     * same as Dutch.
     */
    private static int languageIndex(String code) {
        for (int i = 0; i < SUPPORTED.length; i++) {
            if (SUPPORTED[i].equals(code)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Registers one row: the Dutch key and its five translations, in the same order as SUPPORTED
     * after nl. Nothing checks the content of a column, so swapping two arguments would show one
     * language's text under another language's code.
     */
    private static void put(String nl, String en, String de, String fr, String pl, String ar) {
        // A later put with the same Dutch key replaces the row stored earlier, because HashMap.put
        // overwrites the existing value.
        COPY.put(nl, new String[] {en, de, fr, pl, ar});
    }

    static {
        // Runs once when the class is initialized. SUPPORTED and COPY are declared above this
        // block, and static initialization runs in textual order, so the map already exists before
        // the first put. These first rows hold the live TV quality labels and the prompt text that
        // offers a lower quality when a broadcast keeps buffering.
        put("Live TV-kwaliteit", "Live TV quality", "Live-TV-Qualität", "Qualité TV en direct", "Jakość telewizji na żywo", "جودة البث المباشر");
        put("Automatisch (aanbevolen)", "Automatic (recommended)", "Automatisch (empfohlen)", "Automatique (recommandé)", "Automatycznie (zalecane)", "تلقائي (موصى به)");
        put("Lagere kwaliteit?", "Lower quality?", "Niedrigere Qualität?", "Qualité inférieure ?", "Niższa jakość?", "جودة أقل؟");
        put("De uitzending buffert herhaaldelijk. Wil je overschakelen naar een lagere, automatisch aangepaste kwaliteit?",
                "This broadcast keeps buffering. Switch to a lower, automatically adjusted quality?",
                "Die Sendung puffert wiederholt. Zu einer niedrigeren, automatisch angepassten Qualität wechseln?",
                "Ce programme charge fréquemment. Passer à une qualité inférieure ajustée automatiquement ?",
                "Transmisja często się buforuje. Przełączyć na niższą, automatycznie dostosowaną jakość?",
                "يتوقف البث للتخزين المؤقت بشكل متكرر. هل تريد الانتقال إلى جودة أقل تتكيف تلقائياً؟");
        put("Lagere kwaliteit voorbereiden...", "Preparing lower quality...", "Niedrigere Qualität wird vorbereitet...", "Préparation de la qualité inférieure...", "Przygotowywanie niższej jakości...", "جارٍ تجهيز الجودة الأقل...");
        // Long sentences are keys too, so any change to the Dutch wording where t is called must
        // be copied here exactly, or that text will stop being translated.
        put("Kies wat je op je thuisscherm wilt weergeven. Je wijzigingen worden pas toegepast als je op Opslaan drukt.",
                "Choose what appears on your home screen. Changes are applied only when you select Save.",
                "Wähle, was auf deiner Startseite angezeigt wird. Änderungen werden erst mit Speichern übernommen.",
                "Choisissez les éléments de votre accueil. Les modifications sont appliquées après Enregistrer.",
                "Wybierz, co ma być widoczne na stronie głównej. Zmiany zostaną zastosowane po wybraniu Zapisz.",
                "اختر ما يظهر على الشاشة الرئيسية. يتم تطبيق التغييرات فقط عند اختيار حفظ.");
        // Rows for home screen customization come next, followed by the main navigation labels.
        put("Thuis aanpassen", "Customize home", "Start anpassen", "Personnaliser l’accueil", "Dostosuj stronę główną", "تخصيص الرئيسية");
        put("Laatst bekeken zenders", "Recently watched channels", "Zuletzt gesehene Sender", "Chaînes récemment regardées", "Ostatnio oglądane kanały", "القنوات المشاهدة مؤخراً");
        put("Favoriete zenders", "Favourite channels", "Lieblingssender", "Chaînes favorites", "Ulubione kanały", "القنوات المفضلة");
        put("Huidige zenderselectie", "Current channel selection", "Aktuelle Senderauswahl", "Sélection actuelle des chaînes", "Bieżący wybór kanałów", "اختيار القنوات الحالي");
        put("Meer zenders kunnen het laden van programma-informatie vertragen.", "More channels may slow programme information loading.", "Mehr Sender können das Laden der Programminformationen verlangsamen.", "Plus de chaînes peuvent ralentir le chargement des informations.", "Więcej kanałów może spowolnić ładowanie informacji o programach.", "قد تؤدي زيادة القنوات إلى بطء تحميل معلومات البرامج.");
        // Some columns repeat across languages, such as Start for both de and pl, or Radio in
        // every column. Each column still has to be filled, because t picks a column by position.
        put("Thuis", "Home", "Start", "Accueil", "Start", "الرئيسية");
        put("Zoeken", "Search", "Suchen", "Rechercher", "Szukaj", "بحث");
        put("Profiel", "Profile", "Profil", "Profil", "Profil", "الملف الشخصي");
        put("Vernieuwen", "Refresh", "Aktualisieren", "Actualiser", "Odśwież", "تحديث");
        put("Menu", "Menu", "Menü", "Menu", "Menu", "القائمة");
        put("Favorieten", "Favourites", "Favoriten", "Favoris", "Ulubione", "المفضلة");
        put("Live TV", "Live TV", "Live-TV", "TV en direct", "Telewizja na żywo", "البث المباشر");
        put("Radio", "Radio", "Radio", "Radio", "Radio", "الراديو");
        put("Gids / EPG", "Guide / EPG", "Programm / EPG", "Guide / EPG", "Program / EPG", "الدليل / EPG");
        put("TV Gemist", "Catch-up TV", "TV-Mediathek", "TV de rattrapage", "Telewizja na żądanie", "برامج فائتة");
        put("Films", "Movies", "Filme", "Films", "Filmy", "أفلام");
        put("Series", "Series", "Serien", "Séries", "Seriale", "مسلسلات");
        put("Mijn TV", "My TV", "Mein TV", "Ma TV", "Moja TV", "تلفازي");
        put("Direct naar", "Go directly to", "Direkt zu", "Accès direct", "Przejdź do", "انتقل مباشرة");
        put("Kies waar je naartoe wilt.", "Choose where you want to go.", "Wähle einen Bereich.", "Choisissez une destination.", "Wybierz, dokąd chcesz przejść.", "اختر المكان الذي تريد الانتقال إليه.");
        put("Bekijk je televisiezenders", "Watch your TV channels", "Deine TV-Sender ansehen", "Regarder vos chaînes TV", "Oglądaj kanały telewizyjne", "شاهد قنواتك التلفزيونية");
        put("Jouw persoonlijke selectie", "Your personal selection", "Deine persönliche Auswahl", "Votre sélection personnelle", "Twój osobisty wybór", "اختياراتك الشخصية");
        put("Kijk beschikbare programma's terug", "Watch available programmes again", "Verfügbare Sendungen nachholen", "Revoir les programmes disponibles", "Oglądaj dostępne programy", "شاهد البرامج المتاحة");
        put("Open je filmaanbod", "Open your movie library", "Deine Filmauswahl öffnen", "Ouvrir votre catalogue de films", "Otwórz bibliotekę filmów", "افتح مكتبة الأفلام");
        put("Open je series", "Open your series", "Deine Serien öffnen", "Ouvrir vos séries", "Otwórz seriale", "افتح المسلسلات");
        put("Luister naar je radiozenders", "Listen to your radio stations", "Deine Radiosender hören", "Écouter vos stations de radio", "Słuchaj stacji radiowych", "استمع إلى محطات الراديو");
        put("Bekijk wat er nu en later speelt", "See what is on now and later", "Jetzt und später im Programm", "Voir les programmes actuels et à venir", "Zobacz, co jest teraz i później", "شاهد ما يُعرض الآن ولاحقاً");
        put("Jouw persoonlijke favorieten", "Your personal favourites", "Deine persönlichen Favoriten", "Vos favoris personnels", "Twoje ulubione", "مفضلاتك الشخصية");
        put("Jouw favorieten", "Your favourites", "Deine Favoriten", "Vos favoris", "Twoje ulubione", "مفضلاتك");
        put("Persoonlijk bewaard op al je gekoppelde apparaten.", "Saved personally on all your linked devices.", "Persönlich auf allen verbundenen Geräten gespeichert.", "Enregistré sur tous vos appareils liés.", "Zapisane na wszystkich połączonych urządzeniach.", "محفوظة على جميع أجهزتك المرتبطة.");
        put("Laatst bekeken", "Recently watched", "Zuletzt angesehen", "Regardé récemment", "Ostatnio oglądane", "شوهد مؤخراً");
        put("Laatst geluisterd", "Recently listened", "Zuletzt gehört", "Écouté récemment", "Ostatnio słuchane", "تم الاستماع مؤخراً");
        // Labels for episode progress. The lowercase key "bekeken" below is a fragment key, kept
        // apart from the capitalized entries that contain the same word.
        put("Verder kijken", "Continue watching", "Weiterschauen", "Continuer à regarder", "Kontynuuj oglądanie", "متابعة المشاهدة");
        put("Begin met kijken", "Start watching", "Jetzt ansehen", "Commencer à regarder", "Zacznij oglądać", "ابدأ المشاهدة");
        put("Volgende aflevering", "Next episode", "Nächste Folge", "Épisode suivant", "Następny odcinek", "الحلقة التالية");
        put("Aflevering uitkijken", "Finish episode", "Folge zu Ende ansehen", "Terminer cet épisode", "Dokończ odcinek", "إكمال الحلقة");
        put("Alles bekeken", "All episodes watched", "Alle Folgen gesehen", "Tous les épisodes vus", "Wszystkie odcinki obejrzane", "تمت مشاهدة جميع الحلقات");
        put("bekeken", "watched", "gesehen", "vus", "obejrzane", "شوهد");
        put("Markeer als bekeken", "Mark as watched", "Als gesehen markieren", "Marquer comme vu", "Oznacz jako obejrzane", "تحديد كمُشاهَد");
        put("Markeer als niet bekeken", "Mark as unwatched", "Als ungesehen markieren", "Marquer comme non vu", "Oznacz jako nieobejrzane", "تحديد كغير مُشاهَد");
        // "Recent bekeken" and "Laatst bekeken" are separate keys with the same English text, so
        // the exact Dutch wording at each call decides which row is used.
        put("Recent bekeken", "Recently watched", "Kürzlich angesehen", "Vu récemment", "Ostatnio oglądane", "شوهد مؤخراً");
        put("Nu op TV", "Now on TV", "Jetzt im TV", "À la TV maintenant", "Teraz w TV", "يعرض الآن");
        put("Kies een categorie.", "Choose a category.", "Wähle eine Kategorie.", "Choisissez une catégorie.", "Wybierz kategorię.", "اختر فئة.");
        put("Kies een land of ga verder naar je radiozenders.", "Choose a country or continue to your radio stations.", "Wähle ein Land oder gehe zu deinen Radiosendern.", "Choisissez un pays ou accédez à vos radios.", "Wybierz kraj lub przejdź do stacji radiowych.", "اختر بلداً أو انتقل إلى محطات الراديو.");
        put("Kies laatst bekeken content, een land, dienst of je favorieten.", "Choose recently watched content, a country, service or your favourites.", "Wähle zuletzt angesehene Inhalte, ein Land, einen Dienst oder Favoriten.", "Choisissez un contenu récent, un pays, un service ou vos favoris.", "Wybierz ostatnie treści, kraj, usługę lub ulubione.", "اختر المحتوى الأخير أو بلداً أو خدمة أو المفضلة.");
        put("Kies een land en daarna een zender.", "Choose a country and then a channel.", "Wähle ein Land und danach einen Sender.", "Choisissez un pays puis une chaîne.", "Wybierz kraj, a następnie kanał.", "اختر بلداً ثم قناة.");
        put("Kies een land en bekijk beschikbare gemiste programma's.", "Choose a country and watch available catch-up programmes.", "Wähle ein Land und verfügbare Sendungen.", "Choisissez un pays et regardez les programmes disponibles.", "Wybierz kraj i dostępne programy.", "اختر بلداً وشاهد البرامج الفائتة المتاحة.");
        put("Kies een land, categorie of je volledige zenderaanbod.", "Choose a country, category or your full channel list.", "Wähle ein Land, eine Kategorie oder alle Sender.", "Choisissez un pays, une catégorie ou toutes vos chaînes.", "Wybierz kraj, kategorię lub pełną listę kanałów.", "اختر بلداً أو فئة أو قائمة القنوات الكاملة.");
        put("Landen", "Countries", "Länder", "Pays", "Kraje", "البلدان");
        put("Diensten", "Services", "Dienste", "Services", "Usługi", "الخدمات");
        put("Volledige lijst", "Full list", "Vollständige Liste", "Liste complète", "Pełna lista", "القائمة الكاملة");
        // The "Mijn TV" row is registered a second time here with translations identical to the
        // earlier row, so t returns the same text for it either way.
        put("Mijn TV", "My TV", "Mein TV", "Ma TV", "Moja TV", "تلفازي");
        put("Beheer profielen, voorkeuren en jouw apparaat.", "Manage profiles, preferences and your device.", "Profile, Einstellungen und Gerät verwalten.", "Gérez les profils, préférences et votre appareil.", "Zarządzaj profilami, ustawieniami i urządzeniem.", "إدارة الملفات الشخصية والتفضيلات وجهازك.");
        put("Profielen", "Profiles", "Profile", "Profils", "Profile", "الملفات الشخصية");
        put("Profiel wisselen", "Switch profile", "Profil wechseln", "Changer de profil", "Zmień profil", "تبديل الملف الشخصي");
        put("Nieuw profiel", "New profile", "Neues Profil", "Nouveau profil", "Nowy profil", "ملف شخصي جديد");
        put("Profiel aanpassen", "Edit profile", "Profil bearbeiten", "Modifier le profil", "Edytuj profil", "تعديل الملف الشخصي");
        put("Profiel verwijderen", "Delete profile", "Profil löschen", "Supprimer le profil", "Usuń profil", "حذف الملف الشخصي");
        put("Kijken en luisteren", "Watch and listen", "Ansehen und anhören", "Regarder et écouter", "Oglądanie i słuchanie", "المشاهدة والاستماع");
        // Rows for the playback, language, privacy and synchronisation settings.
        put("Standaard ondertiteling", "Default subtitles", "Standarduntertitel", "Sous-titres par défaut", "Domyślne napisy", "الترجمة الافتراضية");
        put("Taal van de app", "App language", "App-Sprache", "Langue de l’application", "Język aplikacji", "لغة التطبيق");
        put("Systeemtaal", "System language", "Systemsprache", "Langue du système", "Język systemu", "لغة النظام");
        put("Privacy en synchronisatie", "Privacy and synchronisation", "Datenschutz und Synchronisierung", "Confidentialité et synchronisation", "Prywatność i synchronizacja", "الخصوصية والمزامنة");
        put("Geschiedenis wissen", "Clear history", "Verlauf löschen", "Effacer l’historique", "Wyczyść historię", "مسح السجل");
        put("Favorieten wissen", "Clear favourites", "Favoriten löschen", "Effacer les favoris", "Wyczyść ulubione", "مسح المفضلة");
        put("App en synchronisatie", "App and synchronisation", "App und Synchronisierung", "Application et synchronisation", "Aplikacja i synchronizacja", "التطبيق والمزامنة");
        put("Aanbod vernieuwen", "Refresh catalogue", "Angebot aktualisieren", "Actualiser le catalogue", "Odśwież katalog", "تحديث المحتوى");
        put("Terug naar thuis", "Back to home", "Zurück zum Start", "Retour à l’accueil", "Wróć do strony głównej", "العودة للرئيسية");
        put("Terug", "Back", "Zurück", "Retour", "Wstecz", "رجوع");
        put("Apparaat", "Device", "Gerät", "Appareil", "Urządzenie", "الجهاز");
        put("Automatisch", "Automatic", "Automatisch", "Automatique", "Automatycznie", "تلقائي");
        // One row per code in SUPPORTED, each giving that language's name as written in every
        // supported language. Note the key is the Dutch name, for example Duits for German, not
        // the code itself.
        put("Nederlands", "Dutch", "Niederländisch", "Néerlandais", "Niderlandzki", "الهولندية");
        put("Engels", "English", "Englisch", "Anglais", "Angielski", "الإنجليزية");
        put("Duits", "German", "Deutsch", "Allemand", "Niemiecki", "الألمانية");
        put("Frans", "French", "Französisch", "Français", "Francuski", "الفرنسية");
        put("Pools", "Polish", "Polnisch", "Polonais", "Polski", "البولندية");
        put("Arabisch", "Arabic", "Arabisch", "Arabe", "Arabski", "العربية");
        put("Annuleren", "Cancel", "Abbrechen", "Annuler", "Anuluj", "إلغاء");
        put("Opslaan", "Save", "Speichern", "Enregistrer", "Zapisz", "حفظ");
        // Rows for loading states, playback errors and the outcomes of saving settings.
        put("Laden...", "Loading...", "Wird geladen...", "Chargement...", "Ładowanie...", "جارٍ التحميل...");
        put("Stream laden...", "Loading stream...", "Stream wird geladen...", "Chargement du flux...", "Ładowanie transmisji...", "جارٍ تحميل البث...");
        put("Video wordt voorbereid...", "Preparing video...", "Video wird vorbereitet...", "Préparation de la vidéo...", "Przygotowywanie wideo...", "جارٍ تجهيز الفيديو...");
        put("Deze serieaflevering is niet beschikbaar.", "This series episode is unavailable.", "Diese Serienfolge ist nicht verfügbar.", "Cet épisode n’est pas disponible.", "Ten odcinek serialu jest niedostępny.", "حلقة المسلسل هذه غير متاحة.");
        put("Deze film is niet beschikbaar.", "This movie is unavailable.", "Dieser Film ist nicht verfügbar.", "Ce film n’est pas disponible.", "Ten film jest niedostępny.", "هذا الفيلم غير متاح.");
        put("Deze stream kan nu niet worden afgespeeld.", "This stream cannot be played right now.", "Dieser Stream kann derzeit nicht abgespielt werden.", "Ce flux ne peut pas être lu pour le moment.", "Nie można teraz odtworzyć tej transmisji.", "لا يمكن تشغيل هذا البث الآن.");
        put("Instellingen opgeslagen.", "Settings saved.", "Einstellungen gespeichert.", "Paramètres enregistrés.", "Ustawienia zapisane.", "تم حفظ الإعدادات.");
        put("Opslaan mislukt. De wijziging blijft lokaal bewaard.", "Saving failed. The change remains stored locally.", "Speichern fehlgeschlagen. Die Änderung bleibt lokal gespeichert.", "Échec de l’enregistrement. La modification reste enregistrée localement.", "Zapisywanie nie powiodło się. Zmiana pozostaje zapisana lokalnie.", "فشل الحفظ. سيبقى التغيير محفوظاً محلياً.");
        // This message covers a save rejected because another device changed the settings. It sits
        // next to the plain failure message above, and each has its own key.
        put("Niet opgeslagen: instellingen zijn intussen op een ander apparaat gewijzigd.", "Not saved: settings were changed on another device.", "Nicht gespeichert: Die Einstellungen wurden auf einem anderen Gerät geändert.", "Non enregistré : les paramètres ont été modifiés sur un autre appareil.", "Nie zapisano: ustawienia zostały zmienione na innym urządzeniu.", "لم يتم الحفظ: تم تغيير الإعدادات على جهاز آخر.");
        put("Programma-informatie laden...", "Loading programme information...", "Programminformationen werden geladen...", "Chargement des informations du programme...", "Ładowanie informacji o programie...", "جارٍ تحميل معلومات البرنامج...");
        put("Live uitzending", "Live broadcast", "Live-Sendung", "Émission en direct", "Transmisja na żywo", "بث مباشر");
        put("Nu", "Now", "Jetzt", "Maintenant", "Teraz", "الآن");
        // "HIERNA" is stored in capitals, so a caller must pass it in that case. The translations
        // keep the capitals, except Arabic, which has no letter case.
        put("HIERNA", "NEXT", "DANACH", "ENSUITE", "NASTĘPNIE", "التالي");
        put("Nog niet bekend", "Not known yet", "Noch nicht bekannt", "Pas encore connu", "Jeszcze nie wiadomo", "غير معروف بعد");
        put("Volgend programma", "Next programme", "Nächste Sendung", "Programme suivant", "Następny program", "البرنامج التالي");
        put("Ondertitels", "Subtitles", "Untertitel", "Sous-titres", "Napisy", "الترجمة");
        put("Ondertitels kiezen", "Choose subtitles", "Untertitel auswählen", "Choisir les sous-titres", "Wybierz napisy", "اختيار الترجمة");
        put("Audiotrack", "Audio track", "Audiospur", "Piste audio", "Ścieżka audio", "المسار الصوتي");
        put("Sluiten", "Close", "Schließen", "Fermer", "Zamknij", "إغلاق");
        put("Uit", "Off", "Aus", "Désactivé", "Wyłączone", "إيقاف");
        // Rows for the activation screen, profile selection and empty-state messages.
        put("Activeer deze TV-box", "Activate this TV box", "Diese TV-Box aktivieren", "Activez ce boîtier TV", "Aktywuj ten odbiornik TV", "فعّل جهاز التلفاز هذا");
        put("Wie kijkt er?", "Who is watching?", "Wer schaut?", "Qui regarde ?", "Kto ogląda?", "من يشاهد؟");
        put("Wachten op activatie...", "Waiting for activation...", "Warten auf Aktivierung...", "En attente d’activation...", "Oczekiwanie na aktywację...", "في انتظار التفعيل...");
        put("Er ging iets mis.", "Something went wrong.", "Etwas ist schiefgelaufen.", "Une erreur s’est produite.", "Coś poszło nie tak.", "حدث خطأ ما.");
        put("Nog geen favorieten", "No favourites yet", "Noch keine Favoriten", "Aucun favori", "Brak ulubionych", "لا توجد مفضلات بعد");
        put("Nog geen onderdelen", "No items yet", "Noch keine Inhalte", "Aucun élément", "Brak elementów", "لا توجد عناصر بعد");
        put("Vandaag", "Today", "Heute", "Aujourd’hui", "Dzisiaj", "اليوم");
        put("Morgen", "Tomorrow", "Morgen", "Demain", "Jutro", "غداً");
        put("Gisteren", "Yesterday", "Gestern", "Hier", "Wczoraj", "أمس");
        put("Programma's", "Programmes", "Sendungen", "Programmes", "Programy", "البرامج");
        // Greetings for each time of day. Some columns reuse a word for two keys; for example, fr
        // has Bonjour for both morning and afternoon, and each Dutch key is still looked up on its
        // own.
        put("Goedemorgen", "Good morning", "Guten Morgen", "Bonjour", "Dzień dobry", "صباح الخير");
        put("Goedenacht", "Good night", "Gute Nacht", "Bonsoir", "Dobranoc", "تصبح على خير");
        put("Goedemiddag", "Good afternoon", "Guten Tag", "Bonjour", "Dzień dobry", "مساء الخير");
        put("Goedenavond", "Good evening", "Guten Abend", "Bonsoir", "Dobry wieczór", "مساء الخير");
        // Rows for the profile form fields and their validation messages.
        put("Naam", "Name", "Name", "Nom", "Nazwa", "الاسم");
        put("Pincode (optioneel)", "PIN (optional)", "PIN (optional)", "Code PIN (facultatif)", "PIN (opcjonalnie)", "الرمز السري (اختياري)");
        put("Kinderprofiel", "Child profile", "Kinderprofil", "Profil enfant", "Profil dziecka", "ملف شخصي للأطفال");
        put("Vul een naam in.", "Enter a name.", "Gib einen Namen ein.", "Saisissez un nom.", "Wpisz nazwę.", "أدخل اسماً.");
        // The digit range appears here only as message text; this class does no PIN checking.
        put("De pincode heeft 4 tot 8 cijfers.", "The PIN has 4 to 8 digits.", "Die PIN hat 4 bis 8 Ziffern.", "Le code PIN comporte 4 à 8 chiffres.", "PIN ma od 4 do 8 cyfr.", "يتكون الرمز السري من 4 إلى 8 أرقام.");
        put("Onjuiste pincode.", "Incorrect PIN.", "Falsche PIN.", "Code PIN incorrect.", "Nieprawidłowy PIN.", "رمز سري غير صحيح.");
        put("Dit profiel kan niet worden verwijderd.", "This profile cannot be deleted.", "Dieses Profil kann nicht gelöscht werden.", "Ce profil ne peut pas être supprimé.", "Tego profilu nie można usunąć.", "لا يمكن حذف هذا الملف الشخصي.");
        put("Titel of groep", "Title or group", "Titel oder Gruppe", "Titre ou groupe", "Tytuł lub grupa", "العنوان أو المجموعة");
        put("Vul een zoekterm in.", "Enter a search term.", "Gib einen Suchbegriff ein.", "Saisissez un terme de recherche.", "Wpisz wyszukiwane hasło.", "أدخل كلمة بحث.");
        put("Inspreken", "Speak", "Sprechen", "Dicter", "Powiedz", "تحدّث");
        // Rows for the recordings screen, including the hold-to-delete hint and the delete
        // confirmation.
        put("Opnames", "Recordings", "Aufnahmen", "Enregistrements", "Nagrania", "التسجيلات");
        put("Houd OK ingedrukt om een opname te verwijderen.", "Hold OK to delete a recording.", "Halte OK gedrückt, um eine Aufnahme zu löschen.", "Maintenez OK pour supprimer un enregistrement.", "Przytrzymaj OK, aby usunąć nagranie.", "اضغط مطولاً على OK لحذف تسجيل.");
        put("Opname verwijderen?", "Delete recording?", "Aufnahme löschen?", "Supprimer l’enregistrement ?", "Usunąć nagranie?", "حذف التسجيل؟");
        put("Verwijderen", "Delete", "Löschen", "Supprimer", "Usuń", "حذف");
        // The table ends with rows for the activation code, version display and update check.
        put("Activatiecode", "Activation code", "Aktivierungscode", "Code d’activation", "Kod aktywacyjny", "رمز التفعيل");
        put("Versie", "Version", "Version", "Version", "Wersja", "الإصدار");
        put("Controleren op updates", "Check for updates", "Nach Updates suchen", "Rechercher des mises à jour", "Sprawdź aktualizacje", "التحقق من التحديثات");
        put("Update beschikbaar", "Update available", "Update verfügbar", "Mise à jour disponible", "Dostępna aktualizacja", "يتوفر تحديث");
        put("Bijwerken", "Update", "Aktualisieren", "Mettre à jour", "Aktualizuj", "تحديث");
        put("Later", "Later", "Später", "Plus tard", "Później", "لاحقاً");
        put("Update downloaden...", "Downloading update...", "Update wird heruntergeladen...", "Téléchargement de la mise à jour...", "Pobieranie aktualizacji...", "جارٍ تنزيل التحديث...");
        put("Update mislukt.", "Update failed.", "Update fehlgeschlagen.", "Échec de la mise à jour.", "Aktualizacja nie powiodła się.", "فشل التحديث.");
        // This is the last row. The block closes after it, so the map holds every row registered
        // above before any instance can call t.
        put("Je hebt de nieuwste versie.", "You have the latest version.", "Du hast die neueste Version.", "Vous avez la dernière version.", "Masz najnowszą wersję.", "لديك أحدث إصدار.");
    }
}
