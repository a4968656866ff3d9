/*
 * Turns an icon key written as two space-separated words, such as "fa fa-bell", into styled text
 * that draws one glyph from a font file bundled in the app assets. StringToFa maps each exact key
 * to an R.string id. It falls back to R.string.fa_icon_windows for any key it does not list.
 * IconAsSpannableString loads the font through getTypeface, reads the text of that id from the
 * context's resources, and returns a builder whose whole length carries a CustomTypefaceSpan with
 * that font. Nothing mutable is shared: the only fields are two constant asset paths and every
 * method is static, so no set-up or call order is needed beyond a usable Context.
 */
package net.ixvetec.eschool.sharedlib.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import net.ixvetec.eschool.sharedlib.R;

/**
 * Holds static helpers only, and no state is kept between calls, so callers on different screens
 * or threads share nothing but the two constant paths. The class declares no constructor, so the
 * implicit public one still allows instances, but an instance offers nothing a static call does
 * not. Work is split by what each step needs: StringToFa needs no Android objects at all,
 * getTypeface needs only the assets, and IconAsSpannableString joins both through a Context.
 */
public class FontManager {
  /**
   * Both paths are relative to the root of the packaged asset folder and carry no leading slash,
   * because createFromAsset looks names up through the AssetManager rather than the file system.
   * ROOT is declared before FONTAWESOME in the same statement, since a forward reference by simple
   * name inside an initializer does not compile. Worked value: "fonts/" +
   * "fontawesome-webfont.ttf" gives "fonts/fontawesome-webfont.ttf", so the file must sit under
   * assets/fonts/. Renaming or moving the font file needs this line changed to match.
   */
  public static final String ROOT = "fonts/",
      FONTAWESOME = ROOT + "fontawesome-webfont.ttf";

  /**
   * Builds a fresh Typeface from the named asset on each call, with no cache, so every icon
   * request reads and parses the font file again. The font argument is an asset-relative path such
   * as FONTAWESOME, not a family name. When no asset exists at that path, Typeface.createFromAsset
   * throws a RuntimeException. Neither this method nor IconAsSpannableString catches anything, so
   * that exception reaches the caller unchanged.
   */
  public static Typeface getTypeface(Context context, String font) {
    // The context is dereferenced before anything else, so a null Context raises
    // NullPointerException here before any font data is touched. Because nothing is stored in a
    // field, the caller alone decides how long the returned Typeface stays in use.
    return Typeface.createFromAsset(context.getAssets(), font);
  }

  /**
   * Produces a one-glyph styled text for a key. The font comes from getTypeface(FONTAWESOME), the
   * resource id from StringToFa, and the characters from that id via the context's Resources.
   * Worked example: "fa fa-bell" gives R.string.fa_icon_bell, whose stored text becomes the
   * builder's content, drawn in the icon font. A key the switch does not list still returns a
   * result, showing the fa_icon_windows text, so an unlisted key never produces null. A null key
   * throws from the switch in StringToFa. Each call returns a new builder that the caller owns and
   * may edit.
   */
  public static SpannableStringBuilder IconAsSpannableString(Context ctx, String fa_icon) {
    // The font is loaded before the key is looked up. So a missing font asset makes every call
    // fail, even for keys that would resolve. It also means a null key is reported only after the
    // font has already been read. Moving this line below the lookup would swap which of those two
    // failures a caller meets first. The typeface stays local to this call and is reachable
    // afterwards only through the span that holds it.
    Typeface tf = getTypeface(ctx, FONTAWESOME);
    // StringToFa returns an int id, never text, and every path through it assigns one of the
    // listed R.string fields. So getString always receives an id generated for this module's
    // resources. getString reads the value for the current configuration. A value overridden in a
    // qualified resource folder therefore changes which character appears, without any change to
    // this code. A null ctx would already have failed inside getTypeface, so this line is reached
    // only with a real Context.
    String glyph = ctx.getResources().getString(StringToFa(fa_icon));

    // The builder copies the resource text into its own mutable buffer. That copy is what lets the
    // caller append a label or further icons after this glyph without touching the resource value.
    // The builder's length equals the length of the resource text, and that length bounds the span
    // set on the next line.
    SpannableStringBuilder icon = new SpannableStringBuilder(glyph);
    // The span runs from index 0 to the current end, so every character of the resource text is
    // drawn with the icon typeface. With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the start
    // stays outside the span, while text inserted at the end joins it. Worked example: a
    // one-character glyph gives a span of [0,1). After icon.append(" Bell") the span covers [0,6),
    // so the label also uses the icon font. Calling icon.insert(0, "A") on the original leaves "A"
    // unstyled and shifts the span to [1,2). A caller wanting a label in another face must cover
    // it with its own span.
    icon.setSpan(new CustomTypefaceSpan("", tf), 0, icon.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    // The builder is handed back as is, and the class keeps no reference to it, so edits made by
    // the caller cannot leak into later calls.
    return icon;
  }

  /**
   * Maps an icon key to a string resource id by exact comparison with the labels below, with no
   * parsing, trimming or case folding. The key must carry the full "fa fa-" prefix: "fa-bell" or
   * "bell" alone matches nothing and falls to the default. The method needs no Context and reads
   * no resources, so ids can be resolved ahead of time or on any thread. Turning the id into text
   * is left to the caller, as IconAsSpannableString does with getString.
   */
  public static int StringToFa(String fa_icon) {
    // Sets the fallback before the switch, so any key that matches no case returns
    // R.string.fa_icon_windows. The "fa fa-windows" case assigns this same id, so the return value
    // alone cannot tell an unmatched key from a request for that icon. Worked example: the
    // misspelled "fa fa-bel" matches no label, the switch leaves drawable untouched, and the
    // windows glyph appears in place of a bell. Changing the value here changes what every unknown
    // key displays.
    int drawable = R.string.fa_icon_windows;
    // A switch on a String compares each label with String.equals, so matching is whole-string and
    // case-sensitive. "fa fa-Bell", "fa fa-bell " with a trailing space, and "fa fa-bell fa-2x"
    // with an extra class all miss and get the fallback. A null key throws NullPointerException
    // here instead of reaching the fallback, so data that can be null must be checked before the
    // call. The language rejects duplicate case labels at compile time, so each key can appear
    // only once in the list.
    switch (fa_icon) {
      // Every case follows the same pattern: one assignment, then break. The break matters.
      // Without the one below, "fa fa-500px" would run on into the next case, overwrite drawable
      // with R.string.fa_icon_address_book, and stop at that case's break, showing the wrong
      // glyph. Label order has no effect on matching because the labels are distinct. Putting a
      // new entry in sorted position does make a near-duplicate spelling easy to spot.
      case "fa fa-500px":
        drawable = R.string.fa_icon_500px;
        break;
      // A trailing "-o" makes a separate key, not a modifier of the base key. "fa
      // fa-address-book-o".equals("fa fa-address-book") is false, so each form needs its own case
      // and its own resource. Most entries build the resource name from the key in three steps:
      // drop "fa fa-", turn hyphens into underscores, and prefix "fa_icon_". For example, "fa
      // fa-address-book-o" becomes fa_icon_address_book_o. Keeping to that pattern when adding a
      // key lets a maintainer search from either the key or the resource name.
      case "fa fa-address-book":
        drawable = R.string.fa_icon_address_book;
        break;
      case "fa fa-address-book-o":
        drawable = R.string.fa_icon_address_book_o;
        break;
      case "fa fa-address-card":
        drawable = R.string.fa_icon_address_card;
        break;
      case "fa fa-address-card-o":
        drawable = R.string.fa_icon_address_card_o;
        break;
      case "fa fa-adjust":
        drawable = R.string.fa_icon_adjust;
        break;
      case "fa fa-adn":
        drawable = R.string.fa_icon_adn;
        break;
      case "fa fa-align-center":
        drawable = R.string.fa_icon_align_center;
        break;
      case "fa fa-align-justify":
        drawable = R.string.fa_icon_align_justify;
        break;
      case "fa fa-align-left":
        drawable = R.string.fa_icon_align_left;
        break;
      case "fa fa-align-right":
        drawable = R.string.fa_icon_align_right;
        break;
      case "fa fa-amazon":
        drawable = R.string.fa_icon_amazon;
        break;
      case "fa fa-ambulance":
        drawable = R.string.fa_icon_ambulance;
        break;
      // This key and "fa fa-asl-interpreting" further down are listed apart, and each points to
      // its own resource entry. The switch never links one key to another. Changing the text of
      // one entry therefore leaves the other key's output as it was, and keeping such pairs
      // consistent is a matter for the resource file, not this code.
      case "fa fa-american-sign-language-interpreting":
        drawable = R.string.fa_icon_american_sign_language_interpreting;
        break;
      case "fa fa-anchor":
        drawable = R.string.fa_icon_anchor;
        break;
      case "fa fa-android":
        drawable = R.string.fa_icon_android;
        break;
      case "fa fa-angellist":
        drawable = R.string.fa_icon_angellist;
        break;
      // Direction words are part of the key text, not arguments. "fa fa-angle-double-down" and "fa
      // fa-angle-down" are unrelated labels that happen to share a prefix. A direction that has no
      // label of its own, such as "fa fa-angle-double-up-left", is not built from its neighbours
      // and simply falls through to the fallback.
      case "fa fa-angle-double-down":
        drawable = R.string.fa_icon_angle_double_down;
        break;
      case "fa fa-angle-double-left":
        drawable = R.string.fa_icon_angle_double_left;
        break;
      case "fa fa-angle-double-right":
        drawable = R.string.fa_icon_angle_double_right;
        break;
      case "fa fa-angle-double-up":
        drawable = R.string.fa_icon_angle_double_up;
        break;
      case "fa fa-angle-down":
        drawable = R.string.fa_icon_angle_down;
        break;
      case "fa fa-angle-left":
        drawable = R.string.fa_icon_angle_left;
        break;
      case "fa fa-angle-right":
        drawable = R.string.fa_icon_angle_right;
        break;
      case "fa fa-angle-up":
        drawable = R.string.fa_icon_angle_up;
        break;
      case "fa fa-apple":
        drawable = R.string.fa_icon_apple;
        break;
      case "fa fa-archive":
        drawable = R.string.fa_icon_archive;
        break;
      case "fa fa-area-chart":
        drawable = R.string.fa_icon_area_chart;
        break;
      // In the arrow-circle keys the "-o-" marker sits in the middle, as in "fa
      // fa-arrow-circle-o-down", while the plain forms have no marker at all. A key written with
      // the marker at the end, like "fa fa-arrow-circle-down-o", matches none of these labels and
      // returns the fallback id.
      case "fa fa-arrow-circle-down":
        drawable = R.string.fa_icon_arrow_circle_down;
        break;
      case "fa fa-arrow-circle-left":
        drawable = R.string.fa_icon_arrow_circle_left;
        break;
      case "fa fa-arrow-circle-o-down":
        drawable = R.string.fa_icon_arrow_circle_o_down;
        break;
      case "fa fa-arrow-circle-o-left":
        drawable = R.string.fa_icon_arrow_circle_o_left;
        break;
      case "fa fa-arrow-circle-o-right":
        drawable = R.string.fa_icon_arrow_circle_o_right;
        break;
      case "fa fa-arrow-circle-o-up":
        drawable = R.string.fa_icon_arrow_circle_o_up;
        break;
      case "fa fa-arrow-circle-right":
        drawable = R.string.fa_icon_arrow_circle_right;
        break;
      case "fa fa-arrow-circle-up":
        drawable = R.string.fa_icon_arrow_circle_up;
        break;
      case "fa fa-arrow-down":
        drawable = R.string.fa_icon_arrow_down;
        break;
      case "fa fa-arrow-left":
        drawable = R.string.fa_icon_arrow_left;
        break;
      case "fa fa-arrow-right":
        drawable = R.string.fa_icon_arrow_right;
        break;
      case "fa fa-arrow-up":
        drawable = R.string.fa_icon_arrow_up;
        break;
      case "fa fa-arrows":
        drawable = R.string.fa_icon_arrows;
        break;
      case "fa fa-arrows-alt":
        drawable = R.string.fa_icon_arrows_alt;
        break;
      case "fa fa-arrows-h":
        drawable = R.string.fa_icon_arrows_h;
        break;
      case "fa fa-arrows-v":
        drawable = R.string.fa_icon_arrows_v;
        break;
      case "fa fa-asl-interpreting":
        drawable = R.string.fa_icon_asl_interpreting;
        break;
      case "fa fa-assistive-listening-systems":
        drawable = R.string.fa_icon_assistive_listening_systems;
        break;
      case "fa fa-asterisk":
        drawable = R.string.fa_icon_asterisk;
        break;
      case "fa fa-at":
        drawable = R.string.fa_icon_at;
        break;
      case "fa fa-audio-description":
        drawable = R.string.fa_icon_audio_description;
        break;
      // "fa fa-automobile" here and "fa fa-car" further down are both matched, each to an entry
      // named after its own key. A caller may send either string. Whichever is sent decides which
      // resource is read, because nothing in this method rewrites one key into the other.
      case "fa fa-automobile":
        drawable = R.string.fa_icon_automobile;
        break;
      case "fa fa-backward":
        drawable = R.string.fa_icon_backward;
        break;
      case "fa fa-balance-scale":
        drawable = R.string.fa_icon_balance_scale;
        break;
      case "fa fa-ban":
        drawable = R.string.fa_icon_ban;
        break;
      case "fa fa-bandcamp":
        drawable = R.string.fa_icon_bandcamp;
        break;
      case "fa fa-bank":
        drawable = R.string.fa_icon_bank;
        break;
      case "fa fa-bar-chart":
        drawable = R.string.fa_icon_bar_chart;
        break;
      case "fa fa-bar-chart-o":
        drawable = R.string.fa_icon_bar_chart_o;
        break;
      case "fa fa-barcode":
        drawable = R.string.fa_icon_barcode;
        break;
      case "fa fa-bars":
        drawable = R.string.fa_icon_bars;
        break;
      case "fa fa-bath":
        drawable = R.string.fa_icon_bath;
        break;
      case "fa fa-bathtub":
        drawable = R.string.fa_icon_bathtub;
        break;
      case "fa fa-battery":
        drawable = R.string.fa_icon_battery;
        break;
      // "fa fa-battery-0" through "fa fa-battery-4" are five literal labels. The digit is never
      // read as a number, so there is no range check or clamping. Worked example: building the key
      // from a level as "fa fa-battery-" + 5 gives "fa fa-battery-5", which matches nothing and
      // shows the fallback rather than a full battery. The level must stay in 0..4 to hit a case.
      // The word forms such as "fa fa-battery-full" below are separate keys again, with resources
      // of their own.
      case "fa fa-battery-0":
        drawable = R.string.fa_icon_battery_0;
        break;
      case "fa fa-battery-1":
        drawable = R.string.fa_icon_battery_1;
        break;
      case "fa fa-battery-2":
        drawable = R.string.fa_icon_battery_2;
        break;
      case "fa fa-battery-3":
        drawable = R.string.fa_icon_battery_3;
        break;
      case "fa fa-battery-4":
        drawable = R.string.fa_icon_battery_4;
        break;
      case "fa fa-battery-empty":
        drawable = R.string.fa_icon_battery_empty;
        break;
      case "fa fa-battery-full":
        drawable = R.string.fa_icon_battery_full;
        break;
      case "fa fa-battery-half":
        drawable = R.string.fa_icon_battery_half;
        break;
      case "fa fa-battery-quarter":
        drawable = R.string.fa_icon_battery_quarter;
        break;
      case "fa fa-battery-three-quarters":
        drawable = R.string.fa_icon_battery_three_quarters;
        break;
      case "fa fa-bed":
        drawable = R.string.fa_icon_bed;
        break;
      case "fa fa-beer":
        drawable = R.string.fa_icon_beer;
        break;
      case "fa fa-behance":
        drawable = R.string.fa_icon_behance;
        break;
      case "fa fa-behance-square":
        drawable = R.string.fa_icon_behance_square;
        break;
      case "fa fa-bell":
        drawable = R.string.fa_icon_bell;
        break;
      case "fa fa-bell-o":
        drawable = R.string.fa_icon_bell_o;
        break;
      case "fa fa-bell-slash":
        drawable = R.string.fa_icon_bell_slash;
        break;
      case "fa fa-bell-slash-o":
        drawable = R.string.fa_icon_bell_slash_o;
        break;
      case "fa fa-bicycle":
        drawable = R.string.fa_icon_bicycle;
        break;
      case "fa fa-binoculars":
        drawable = R.string.fa_icon_binoculars;
        break;
      case "fa fa-birthday-cake":
        drawable = R.string.fa_icon_birthday_cake;
        break;
      case "fa fa-bitbucket":
        drawable = R.string.fa_icon_bitbucket;
        break;
      case "fa fa-bitbucket-square":
        drawable = R.string.fa_icon_bitbucket_square;
        break;
      case "fa fa-bitcoin":
        drawable = R.string.fa_icon_bitcoin;
        break;
      case "fa fa-black-tie":
        drawable = R.string.fa_icon_black_tie;
        break;
      case "fa fa-blind":
        drawable = R.string.fa_icon_blind;
        break;
      case "fa fa-bluetooth":
        drawable = R.string.fa_icon_bluetooth;
        break;
      case "fa fa-bluetooth-b":
        drawable = R.string.fa_icon_bluetooth_b;
        break;
      case "fa fa-bold":
        drawable = R.string.fa_icon_bold;
        break;
      case "fa fa-bolt":
        drawable = R.string.fa_icon_bolt;
        break;
      case "fa fa-bomb":
        drawable = R.string.fa_icon_bomb;
        break;
      case "fa fa-book":
        drawable = R.string.fa_icon_book;
        break;
      case "fa fa-bookmark":
        drawable = R.string.fa_icon_bookmark;
        break;
      case "fa fa-bookmark-o":
        drawable = R.string.fa_icon_bookmark_o;
        break;
      case "fa fa-braille":
        drawable = R.string.fa_icon_braille;
        break;
      case "fa fa-briefcase":
        drawable = R.string.fa_icon_briefcase;
        break;
      case "fa fa-btc":
        drawable = R.string.fa_icon_btc;
        break;
      case "fa fa-bug":
        drawable = R.string.fa_icon_bug;
        break;
      case "fa fa-building":
        drawable = R.string.fa_icon_building;
        break;
      case "fa fa-building-o":
        drawable = R.string.fa_icon_building_o;
        break;
      case "fa fa-bullhorn":
        drawable = R.string.fa_icon_bullhorn;
        break;
      case "fa fa-bullseye":
        drawable = R.string.fa_icon_bullseye;
        break;
      case "fa fa-bus":
        drawable = R.string.fa_icon_bus;
        break;
      case "fa fa-buysellads":
        drawable = R.string.fa_icon_buysellads;
        break;
      case "fa fa-cab":
        drawable = R.string.fa_icon_cab;
        break;
      case "fa fa-calculator":
        drawable = R.string.fa_icon_calculator;
        break;
      case "fa fa-calendar":
        drawable = R.string.fa_icon_calendar;
        break;
      case "fa fa-calendar-check-o":
        drawable = R.string.fa_icon_calendar_check_o;
        break;
      case "fa fa-calendar-minus-o":
        drawable = R.string.fa_icon_calendar_minus_o;
        break;
      case "fa fa-calendar-o":
        drawable = R.string.fa_icon_calendar_o;
        break;
      case "fa fa-calendar-plus-o":
        drawable = R.string.fa_icon_calendar_plus_o;
        break;
      case "fa fa-calendar-times-o":
        drawable = R.string.fa_icon_calendar_times_o;
        break;
      case "fa fa-camera":
        drawable = R.string.fa_icon_camera;
        break;
      case "fa fa-camera-retro":
        drawable = R.string.fa_icon_camera_retro;
        break;
      case "fa fa-car":
        drawable = R.string.fa_icon_car;
        break;
      case "fa fa-caret-down":
        drawable = R.string.fa_icon_caret_down;
        break;
      case "fa fa-caret-left":
        drawable = R.string.fa_icon_caret_left;
        break;
      case "fa fa-caret-right":
        drawable = R.string.fa_icon_caret_right;
        break;
      case "fa fa-caret-square-o-down":
        drawable = R.string.fa_icon_caret_square_o_down;
        break;
      case "fa fa-caret-square-o-left":
        drawable = R.string.fa_icon_caret_square_o_left;
        break;
      case "fa fa-caret-square-o-right":
        drawable = R.string.fa_icon_caret_square_o_right;
        break;
      case "fa fa-caret-square-o-up":
        drawable = R.string.fa_icon_caret_square_o_up;
        break;
      case "fa fa-caret-up":
        drawable = R.string.fa_icon_caret_up;
        break;
      case "fa fa-cart-arrow-down":
        drawable = R.string.fa_icon_cart_arrow_down;
        break;
      case "fa fa-cart-plus":
        drawable = R.string.fa_icon_cart_plus;
        break;
      // "fa fa-cc" is a complete label in its own right, not a prefix. A switch never matches on a
      // leading part of the key. Each longer "fa fa-cc-..." key below is found only because it is
      // listed in full, and an unlisted suffix after "fa fa-cc-" falls back rather than reaching
      // this case.
      case "fa fa-cc":
        drawable = R.string.fa_icon_cc;
        break;
      case "fa fa-cc-amex":
        drawable = R.string.fa_icon_cc_amex;
        break;
      case "fa fa-cc-diners-club":
        drawable = R.string.fa_icon_cc_diners_club;
        break;
      case "fa fa-cc-discover":
        drawable = R.string.fa_icon_cc_discover;
        break;
      case "fa fa-cc-jcb":
        drawable = R.string.fa_icon_cc_jcb;
        break;
      case "fa fa-cc-mastercard":
        drawable = R.string.fa_icon_cc_mastercard;
        break;
      case "fa fa-cc-paypal":
        drawable = R.string.fa_icon_cc_paypal;
        break;
      case "fa fa-cc-stripe":
        drawable = R.string.fa_icon_cc_stripe;
        break;
      case "fa fa-cc-visa":
        drawable = R.string.fa_icon_cc_visa;
        break;
      case "fa fa-certificate":
        drawable = R.string.fa_icon_certificate;
        break;
      case "fa fa-chain":
        drawable = R.string.fa_icon_chain;
        break;
      case "fa fa-chain-broken":
        drawable = R.string.fa_icon_chain_broken;
        break;
      case "fa fa-check":
        drawable = R.string.fa_icon_check;
        break;
      case "fa fa-check-circle":
        drawable = R.string.fa_icon_check_circle;
        break;
      case "fa fa-check-circle-o":
        drawable = R.string.fa_icon_check_circle_o;
        break;
      case "fa fa-check-square":
        drawable = R.string.fa_icon_check_square;
        break;
      case "fa fa-check-square-o":
        drawable = R.string.fa_icon_check_square_o;
        break;
      case "fa fa-chevron-circle-down":
        drawable = R.string.fa_icon_chevron_circle_down;
        break;
      case "fa fa-chevron-circle-left":
        drawable = R.string.fa_icon_chevron_circle_left;
        break;
      case "fa fa-chevron-circle-right":
        drawable = R.string.fa_icon_chevron_circle_right;
        break;
      case "fa fa-chevron-circle-up":
        drawable = R.string.fa_icon_chevron_circle_up;
        break;
      case "fa fa-chevron-down":
        drawable = R.string.fa_icon_chevron_down;
        break;
      case "fa fa-chevron-left":
        drawable = R.string.fa_icon_chevron_left;
        break;
      case "fa fa-chevron-right":
        drawable = R.string.fa_icon_chevron_right;
        break;
      case "fa fa-chevron-up":
        drawable = R.string.fa_icon_chevron_up;
        break;
      case "fa fa-child":
        drawable = R.string.fa_icon_child;
        break;
      case "fa fa-chrome":
        drawable = R.string.fa_icon_chrome;
        break;
      case "fa fa-circle":
        drawable = R.string.fa_icon_circle;
        break;
      case "fa fa-circle-o":
        drawable = R.string.fa_icon_circle_o;
        break;
      case "fa fa-circle-o-notch":
        drawable = R.string.fa_icon_circle_o_notch;
        break;
      case "fa fa-circle-thin":
        drawable = R.string.fa_icon_circle_thin;
        break;
      case "fa fa-clipboard":
        drawable = R.string.fa_icon_clipboard;
        break;
      case "fa fa-clock-o":
        drawable = R.string.fa_icon_clock_o;
        break;
      case "fa fa-clone":
        drawable = R.string.fa_icon_clone;
        break;
      case "fa fa-close":
        drawable = R.string.fa_icon_close;
        break;
      case "fa fa-cloud":
        drawable = R.string.fa_icon_cloud;
        break;
      case "fa fa-cloud-download":
        drawable = R.string.fa_icon_cloud_download;
        break;
      case "fa fa-cloud-upload":
        drawable = R.string.fa_icon_cloud_upload;
        break;
      case "fa fa-cny":
        drawable = R.string.fa_icon_cny;
        break;
      case "fa fa-code":
        drawable = R.string.fa_icon_code;
        break;
      case "fa fa-code-fork":
        drawable = R.string.fa_icon_code_fork;
        break;
      case "fa fa-codepen":
        drawable = R.string.fa_icon_codepen;
        break;
      case "fa fa-codiepie":
        drawable = R.string.fa_icon_codiepie;
        break;
      case "fa fa-coffee":
        drawable = R.string.fa_icon_coffee;
        break;
      case "fa fa-cog":
        drawable = R.string.fa_icon_cog;
        break;
      case "fa fa-cogs":
        drawable = R.string.fa_icon_cogs;
        break;
      case "fa fa-columns":
        drawable = R.string.fa_icon_columns;
        break;
      case "fa fa-comment":
        drawable = R.string.fa_icon_comment;
        break;
      case "fa fa-comment-o":
        drawable = R.string.fa_icon_comment_o;
        break;
      case "fa fa-commenting":
        drawable = R.string.fa_icon_commenting;
        break;
      case "fa fa-commenting-o":
        drawable = R.string.fa_icon_commenting_o;
        break;
      case "fa fa-comments":
        drawable = R.string.fa_icon_comments;
        break;
      case "fa fa-comments-o":
        drawable = R.string.fa_icon_comments_o;
        break;
      case "fa fa-compass":
        drawable = R.string.fa_icon_compass;
        break;
      case "fa fa-compress":
        drawable = R.string.fa_icon_compress;
        break;
      case "fa fa-connectdevelop":
        drawable = R.string.fa_icon_connectdevelop;
        break;
      case "fa fa-contao":
        drawable = R.string.fa_icon_contao;
        break;
      case "fa fa-copy":
        drawable = R.string.fa_icon_copy;
        break;
      case "fa fa-copyright":
        drawable = R.string.fa_icon_copyright;
        break;
      case "fa fa-creative-commons":
        drawable = R.string.fa_icon_creative_commons;
        break;
      case "fa fa-credit-card":
        drawable = R.string.fa_icon_credit_card;
        break;
      case "fa fa-credit-card-alt":
        drawable = R.string.fa_icon_credit_card_alt;
        break;
      case "fa fa-crop":
        drawable = R.string.fa_icon_crop;
        break;
      case "fa fa-crosshairs":
        drawable = R.string.fa_icon_crosshairs;
        break;
      case "fa fa-css3":
        drawable = R.string.fa_icon_css3;
        break;
      case "fa fa-cube":
        drawable = R.string.fa_icon_cube;
        break;
      case "fa fa-cubes":
        drawable = R.string.fa_icon_cubes;
        break;
      case "fa fa-cut":
        drawable = R.string.fa_icon_cut;
        break;
      case "fa fa-cutlery":
        drawable = R.string.fa_icon_cutlery;
        break;
      case "fa fa-dashboard":
        drawable = R.string.fa_icon_dashboard;
        break;
      case "fa fa-dashcube":
        drawable = R.string.fa_icon_dashcube;
        break;
      case "fa fa-database":
        drawable = R.string.fa_icon_database;
        break;
      case "fa fa-deaf":
        drawable = R.string.fa_icon_deaf;
        break;
      case "fa fa-deafness":
        drawable = R.string.fa_icon_deafness;
        break;
      case "fa fa-dedent":
        drawable = R.string.fa_icon_dedent;
        break;
      case "fa fa-delicious":
        drawable = R.string.fa_icon_delicious;
        break;
      case "fa fa-desktop":
        drawable = R.string.fa_icon_desktop;
        break;
      case "fa fa-deviantart":
        drawable = R.string.fa_icon_deviantart;
        break;
      case "fa fa-diamond":
        drawable = R.string.fa_icon_diamond;
        break;
      case "fa fa-digg":
        drawable = R.string.fa_icon_digg;
        break;
      // Currency keys appear under several spellings across the list, such as this one and "fa
      // fa-usd", "fa fa-eur" and "fa fa-euro", each with a case of its own. A caller must send one
      // of the exact spellings present. A currency code not written here, even one differing only
      // in letters, gets the fallback.
      case "fa fa-dollar":
        drawable = R.string.fa_icon_dollar;
        break;
      case "fa fa-dot-circle-o":
        drawable = R.string.fa_icon_dot_circle_o;
        break;
      case "fa fa-download":
        drawable = R.string.fa_icon_download;
        break;
      case "fa fa-dribbble":
        drawable = R.string.fa_icon_dribbble;
        break;
      case "fa fa-drivers-license":
        drawable = R.string.fa_icon_drivers_license;
        break;
      case "fa fa-drivers-license-o":
        drawable = R.string.fa_icon_drivers_license_o;
        break;
      case "fa fa-dropbox":
        drawable = R.string.fa_icon_dropbox;
        break;
      case "fa fa-drupal":
        drawable = R.string.fa_icon_drupal;
        break;
      case "fa fa-edge":
        drawable = R.string.fa_icon_edge;
        break;
      case "fa fa-edit":
        drawable = R.string.fa_icon_edit;
        break;
      case "fa fa-eercast":
        drawable = R.string.fa_icon_eercast;
        break;
      case "fa fa-eject":
        drawable = R.string.fa_icon_eject;
        break;
      case "fa fa-ellipsis-h":
        drawable = R.string.fa_icon_ellipsis_h;
        break;
      case "fa fa-ellipsis-v":
        drawable = R.string.fa_icon_ellipsis_v;
        break;
      case "fa fa-empire":
        drawable = R.string.fa_icon_empire;
        break;
      case "fa fa-envelope":
        drawable = R.string.fa_icon_envelope;
        break;
      case "fa fa-envelope-o":
        drawable = R.string.fa_icon_envelope_o;
        break;
      case "fa fa-envelope-open":
        drawable = R.string.fa_icon_envelope_open;
        break;
      case "fa fa-envelope-open-o":
        drawable = R.string.fa_icon_envelope_open_o;
        break;
      case "fa fa-envelope-square":
        drawable = R.string.fa_icon_envelope_square;
        break;
      case "fa fa-envira":
        drawable = R.string.fa_icon_envira;
        break;
      case "fa fa-eraser":
        drawable = R.string.fa_icon_eraser;
        break;
      case "fa fa-etsy":
        drawable = R.string.fa_icon_etsy;
        break;
      case "fa fa-eur":
        drawable = R.string.fa_icon_eur;
        break;
      case "fa fa-euro":
        drawable = R.string.fa_icon_euro;
        break;
      case "fa fa-exchange":
        drawable = R.string.fa_icon_exchange;
        break;
      case "fa fa-exclamation":
        drawable = R.string.fa_icon_exclamation;
        break;
      case "fa fa-exclamation-circle":
        drawable = R.string.fa_icon_exclamation_circle;
        break;
      case "fa fa-exclamation-triangle":
        drawable = R.string.fa_icon_exclamation_triangle;
        break;
      case "fa fa-expand":
        drawable = R.string.fa_icon_expand;
        break;
      case "fa fa-expeditedssl":
        drawable = R.string.fa_icon_expeditedssl;
        break;
      case "fa fa-external-link":
        drawable = R.string.fa_icon_external_link;
        break;
      case "fa fa-external-link-square":
        drawable = R.string.fa_icon_external_link_square;
        break;
      case "fa fa-eye":
        drawable = R.string.fa_icon_eye;
        break;
      case "fa fa-eye-slash":
        drawable = R.string.fa_icon_eye_slash;
        break;
      case "fa fa-eyedropper":
        drawable = R.string.fa_icon_eyedropper;
        break;
      case "fa fa-fa":
        drawable = R.string.fa_icon_fa;
        break;
      case "fa fa-facebook":
        drawable = R.string.fa_icon_facebook;
        break;
      case "fa fa-facebook-f":
        drawable = R.string.fa_icon_facebook_f;
        break;
      case "fa fa-facebook-official":
        drawable = R.string.fa_icon_facebook_official;
        break;
      case "fa fa-facebook-square":
        drawable = R.string.fa_icon_facebook_square;
        break;
      case "fa fa-fast-backward":
        drawable = R.string.fa_icon_fast_backward;
        break;
      case "fa fa-fast-forward":
        drawable = R.string.fa_icon_fast_forward;
        break;
      case "fa fa-fax":
        drawable = R.string.fa_icon_fax;
        break;
      case "fa fa-feed":
        drawable = R.string.fa_icon_feed;
        break;
      case "fa fa-female":
        drawable = R.string.fa_icon_female;
        break;
      case "fa fa-fighter-jet":
        drawable = R.string.fa_icon_fighter_jet;
        break;
      // The file keys form a family, but each member is a separate label: "fa fa-file", "fa
      // fa-file-o" and the typed forms like "fa fa-file-pdf-o" are compared one by one. Adding a
      // new file type needs a new case here and a new string entry. No key is derived from a
      // document's extension automatically, so an unknown type returns the fallback id.
      case "fa fa-file":
        drawable = R.string.fa_icon_file;
        break;
      case "fa fa-file-archive-o":
        drawable = R.string.fa_icon_file_archive_o;
        break;
      case "fa fa-file-audio-o":
        drawable = R.string.fa_icon_file_audio_o;
        break;
      case "fa fa-file-code-o":
        drawable = R.string.fa_icon_file_code_o;
        break;
      case "fa fa-file-excel-o":
        drawable = R.string.fa_icon_file_excel_o;
        break;
      case "fa fa-file-image-o":
        drawable = R.string.fa_icon_file_image_o;
        break;
      case "fa fa-file-movie-o":
        drawable = R.string.fa_icon_file_movie_o;
        break;
      case "fa fa-file-o":
        drawable = R.string.fa_icon_file_o;
        break;
      case "fa fa-file-pdf-o":
        drawable = R.string.fa_icon_file_pdf_o;
        break;
      case "fa fa-file-photo-o":
        drawable = R.string.fa_icon_file_photo_o;
        break;
      case "fa fa-file-picture-o":
        drawable = R.string.fa_icon_picture_o;
        break;
      case "fa fa-file-powerpoint-o":
        drawable = R.string.fa_icon_file_powerpoint_o;
        break;
      case "fa fa-file-sound-o":
        drawable = R.string.fa_icon_file_sound_o;
        break;
      case "fa fa-file-text":
        drawable = R.string.fa_icon_file_text;
        break;
      case "fa fa-file-text-o":
        drawable = R.string.fa_icon_file_text_o;
        break;
      case "fa fa-file-video-o":
        drawable = R.string.fa_icon_file_video_o;
        break;
      case "fa fa-file-word-o":
        drawable = R.string.fa_icon_file_word_o;
        break;
      case "fa fa-file-zip-o":
        drawable = R.string.fa_icon_file_zip_o;
        break;
      case "fa fa-files-o":
        drawable = R.string.fa_icon_files_o;
        break;
      case "fa fa-film":
        drawable = R.string.fa_icon_film;
        break;
      case "fa fa-filter":
        drawable = R.string.fa_icon_filter;
        break;
      case "fa fa-fire":
        drawable = R.string.fa_icon_fire;
        break;
      case "fa fa-fire-extinguisher":
        drawable = R.string.fa_icon_fire_extinguisher;
        break;
      case "fa fa-firefox":
        drawable = R.string.fa_icon_firefox;
        break;
      case "fa fa-first-order":
        drawable = R.string.fa_icon_first_order;
        break;
      case "fa fa-flag":
        drawable = R.string.fa_icon_flag;
        break;
      case "fa fa-flag-checkered":
        drawable = R.string.fa_icon_flag_checkered;
        break;
      case "fa fa-flag-o":
        drawable = R.string.fa_icon_flag_o;
        break;
      case "fa fa-flash":
        drawable = R.string.fa_icon_flash;
        break;
      case "fa fa-flask":
        drawable = R.string.fa_icon_flask;
        break;
      case "fa fa-flickr":
        drawable = R.string.fa_icon_flickr;
        break;
      case "fa fa-floppy-o":
        drawable = R.string.fa_icon_floppy_o;
        break;
      case "fa fa-folder":
        drawable = R.string.fa_icon_folder;
        break;
      case "fa fa-folder-o":
        drawable = R.string.fa_icon_folder_o;
        break;
      case "fa fa-folder-open":
        drawable = R.string.fa_icon_folder_open;
        break;
      case "fa fa-folder-open-o":
        drawable = R.string.fa_icon_folder_open_o;
        break;
      case "fa fa-font":
        drawable = R.string.fa_icon_font;
        break;
      case "fa fa-font-awesome":
        drawable = R.string.fa_icon_font_awesome;
        break;
      case "fa fa-fonticons":
        drawable = R.string.fa_icon_fonticons;
        break;
      case "fa fa-fort-awesome":
        drawable = R.string.fa_icon_fort_awesome;
        break;
      case "fa fa-forumbee":
        drawable = R.string.fa_icon_forumbee;
        break;
      case "fa fa-forward":
        drawable = R.string.fa_icon_forward;
        break;
      case "fa fa-foursquare":
        drawable = R.string.fa_icon_foursquare;
        break;
      case "fa fa-free-code-camp":
        drawable = R.string.fa_icon_free_code_camp;
        break;
      case "fa fa-frown-o":
        drawable = R.string.fa_icon_frown_o;
        break;
      case "fa fa-futbol-o":
        drawable = R.string.fa_icon_futbol_o;
        break;
      case "fa fa-gamepad":
        drawable = R.string.fa_icon_gamepad;
        break;
      case "fa fa-gavel":
        drawable = R.string.fa_icon_gavel;
        break;
      case "fa fa-gbp":
        drawable = R.string.fa_icon_gbp;
        break;
      case "fa fa-ge":
        drawable = R.string.fa_icon_ge;
        break;
      case "fa fa-gear":
        drawable = R.string.fa_icon_gear;
        break;
      case "fa fa-gears":
        drawable = R.string.fa_icon_gears;
        break;
      case "fa fa-genderless":
        drawable = R.string.fa_icon_genderless;
        break;
      case "fa fa-get-pocket":
        drawable = R.string.fa_icon_get_pocket;
        break;
      case "fa fa-gg":
        drawable = R.string.fa_icon_gg;
        break;
      case "fa fa-gg-circle":
        drawable = R.string.fa_icon_gg_circle;
        break;
      case "fa fa-gift":
        drawable = R.string.fa_icon_gift;
        break;
      case "fa fa-git":
        drawable = R.string.fa_icon_git;
        break;
      case "fa fa-git-square":
        drawable = R.string.fa_icon_git_square;
        break;
      case "fa fa-github":
        drawable = R.string.fa_icon_github;
        break;
      case "fa fa-github-alt":
        drawable = R.string.fa_icon_github_alt;
        break;
      case "fa fa-github-square":
        drawable = R.string.fa_icon_github_square;
        break;
      case "fa fa-gitlab":
        drawable = R.string.fa_icon_gitlab;
        break;
      case "fa fa-gittip":
        drawable = R.string.fa_icon_gittip;
        break;
      case "fa fa-glass":
        drawable = R.string.fa_icon_glass;
        break;
      case "fa fa-glide":
        drawable = R.string.fa_icon_glide;
        break;
      case "fa fa-glide-g":
        drawable = R.string.fa_icon_glide_g;
        break;
      case "fa fa-globe":
        drawable = R.string.fa_icon_globe;
        break;
      case "fa fa-google":
        drawable = R.string.fa_icon_google;
        break;
      case "fa fa-google-plus":
        drawable = R.string.fa_icon_google_plus;
        break;
      case "fa fa-google-plus-circle":
        drawable = R.string.fa_icon_google_plus_circle;
        break;
      case "fa fa-google-plus-official":
        drawable = R.string.fa_icon_google_plus_official;
        break;
      case "fa fa-google-plus-square":
        drawable = R.string.fa_icon_square;
        break;
      case "fa fa-google-wallet":
        drawable = R.string.fa_icon_google_wallet;
        break;
      case "fa fa-graduation-cap":
        drawable = R.string.fa_icon_graduation_cap;
        break;
      case "fa fa-gratipay":
        drawable = R.string.fa_icon_gratipay;
        break;
      case "fa fa-grav":
        drawable = R.string.fa_icon_grav;
        break;
      case "fa fa-group":
        drawable = R.string.fa_icon_group;
        break;
      case "fa fa-h-square":
        drawable = R.string.fa_icon_h_square;
        break;
      case "fa fa-hacker-news":
        drawable = R.string.fa_icon_hacker_news;
        break;
      // All hand keys in this run end in "-o". A caller sending a hand key without that suffix,
      // such as "fa fa-hand-grab", matches no label and receives the fallback. Related keys like
      // "fa fa-hand-grab-o" and "fa fa-hand-rock-o" still resolve to separately named resources.
      case "fa fa-hand-grab-o":
        drawable = R.string.fa_icon_hand_grab_o;
        break;
      case "fa fa-hand-lizard-o":
        drawable = R.string.fa_icon_hand_lizard_o;
        break;
      case "fa fa-hand-o-down":
        drawable = R.string.fa_icon_hand_o_down;
        break;
      case "fa fa-hand-o-left":
        drawable = R.string.fa_icon_hand_o_left;
        break;
      case "fa fa-hand-o-right":
        drawable = R.string.fa_icon_hand_o_right;
        break;
      case "fa fa-hand-o-up":
        drawable = R.string.fa_icon_hand_o_up;
        break;
      case "fa fa-hand-paper-o":
        drawable = R.string.fa_icon_hand_paper_o;
        break;
      case "fa fa-hand-peace-o":
        drawable = R.string.fa_icon_hand_peace_o;
        break;
      case "fa fa-hand-pointer-o":
        drawable = R.string.fa_icon_hand_pointer_o;
        break;
      case "fa fa-hand-rock-o":
        drawable = R.string.fa_icon_hand_rock_o;
        break;
      case "fa fa-hand-scissors-o":
        drawable = R.string.fa_icon_hand_scissors_o;
        break;
      case "fa fa-hand-spock-o":
        drawable = R.string.fa_icon_hand_spock_o;
        break;
      case "fa fa-hand-stop-o":
        drawable = R.string.fa_icon_hand_stop_o;
        break;
      case "fa fa-handshake-o":
        drawable = R.string.fa_icon_handshake_o;
        break;
      case "fa fa-hard-of-hearing":
        drawable = R.string.fa_icon_hard_of_hearing;
        break;
      case "fa fa-hashtag":
        drawable = R.string.fa_icon_hashtag;
        break;
      case "fa fa-hdd-o":
        drawable = R.string.fa_icon_hdd_o;
        break;
      case "fa fa-header":
        drawable = R.string.fa_icon_header;
        break;
      case "fa fa-headphones":
        drawable = R.string.fa_icon_headphones;
        break;
      case "fa fa-heart":
        drawable = R.string.fa_icon_heart;
        break;
      case "fa fa-heart-o":
        drawable = R.string.fa_icon_heart_o;
        break;
      case "fa fa-heartbeat":
        drawable = R.string.fa_icon_heartbeat;
        break;
      case "fa fa-history":
        drawable = R.string.fa_icon_history;
        break;
      case "fa fa-home":
        drawable = R.string.fa_icon_home;
        break;
      case "fa fa-hospital-o":
        drawable = R.string.fa_icon_hospital_o;
        break;
      case "fa fa-hotel":
        drawable = R.string.fa_icon_hotel;
        break;
      case "fa fa-hourglass":
        drawable = R.string.fa_icon_hourglass;
        break;
      // The hourglass keys use the digits 1 to 3 only, unlike the battery and thermometer keys,
      // which run from 0 to 4. Worked example: "fa fa-hourglass-0" and "fa fa-hourglass-4" both
      // match nothing and show the fallback. A caller mapping progress onto these keys has to keep
      // the number in 1..3, or use the word forms "-start", "-half" and "-end" listed next.
      case "fa fa-hourglass-1":
        drawable = R.string.fa_icon_hourglass_1;
        break;
      case "fa fa-hourglass-2":
        drawable = R.string.fa_icon_hourglass_2;
        break;
      case "fa fa-hourglass-3":
        drawable = R.string.fa_icon_hourglass_3;
        break;
      case "fa fa-hourglass-end":
        drawable = R.string.fa_icon_hourglass_end;
        break;
      case "fa fa-hourglass-half":
        drawable = R.string.fa_icon_hourglass_half;
        break;
      case "fa fa-hourglass-o":
        drawable = R.string.fa_icon_hourglass_o;
        break;
      case "fa fa-hourglass-start":
        drawable = R.string.fa_icon_hourglass_start;
        break;
      case "fa fa-houzz":
        drawable = R.string.fa_icon_houzz;
        break;
      case "fa fa-html5":
        drawable = R.string.fa_icon_html5;
        break;
      case "fa fa-i-cursor":
        drawable = R.string.fa_icon_i_cursor;
        break;
      case "fa fa-id-badge":
        drawable = R.string.fa_icon_id_badge;
        break;
      case "fa fa-id-card":
        drawable = R.string.fa_icon_id_card;
        break;
      case "fa fa-id-card-o":
        drawable = R.string.fa_icon_id_card_o;
        break;
      case "fa fa-ils":
        drawable = R.string.fa_icon_ils;
        break;
      case "fa fa-image":
        drawable = R.string.fa_icon_image;
        break;
      case "fa fa-imdb":
        drawable = R.string.fa_icon_imdb;
        break;
      case "fa fa-inbox":
        drawable = R.string.fa_icon_inbox;
        break;
      case "fa fa-indent":
        drawable = R.string.fa_icon_indent;
        break;
      case "fa fa-industry":
        drawable = R.string.fa_icon_industry;
        break;
      case "fa fa-info":
        drawable = R.string.fa_icon_info;
        break;
      case "fa fa-info-circle":
        drawable = R.string.fa_icon_info_circle;
        break;
      case "fa fa-inr":
        drawable = R.string.fa_icon_inr;
        break;
      case "fa fa-instagram":
        drawable = R.string.fa_icon_instagram;
        break;
      case "fa fa-institution":
        drawable = R.string.fa_icon_institution;
        break;
      case "fa fa-internet-explorer":
        drawable = R.string.fa_icon_internet_explorer;
        break;
      case "fa fa-intersex":
        drawable = R.string.fa_icon_intersex;
        break;
      case "fa fa-ioxhost":
        drawable = R.string.fa_icon_ioxhost;
        break;
      case "fa fa-italic":
        drawable = R.string.fa_icon_italic;
        break;
      case "fa fa-joomla":
        drawable = R.string.fa_icon_joomla;
        break;
      // Currency names in this run, together with entries such as "fa fa-yen", "fa fa-cny" and "fa
      // fa-rmb" elsewhere, are all independent labels. Sorting puts them far apart, so when
      // searching for an existing currency key it is worth checking every spelling before adding
      // another case. A second case with an identical string would not compile.
      case "fa fa-jpy":
        drawable = R.string.fa_icon_jpy;
        break;
      case "fa fa-jsfiddle":
        drawable = R.string.fa_icon_jsfiddle;
        break;
      case "fa fa-key":
        drawable = R.string.fa_icon_key;
        break;
      case "fa fa-keyboard-o":
        drawable = R.string.fa_icon_keyboard_o;
        break;
      case "fa fa-krw":
        drawable = R.string.fa_icon_krw;
        break;
      case "fa fa-language":
        drawable = R.string.fa_icon_language;
        break;
      case "fa fa-laptop":
        drawable = R.string.fa_icon_laptop;
        break;
      case "fa fa-lastfm":
        drawable = R.string.fa_icon_lastfm;
        break;
      case "fa fa-lastfm-square":
        drawable = R.string.fa_icon_lastfm_square;
        break;
      case "fa fa-leaf":
        drawable = R.string.fa_icon_leaf;
        break;
      case "fa fa-leanpub":
        drawable = R.string.fa_icon_leanpub;
        break;
      case "fa fa-legal":
        drawable = R.string.fa_icon_legal;
        break;
      case "fa fa-lemon-o":
        drawable = R.string.fa_icon_lemon_o;
        break;
      case "fa fa-level-down":
        drawable = R.string.fa_icon_level_down;
        break;
      case "fa fa-level-up":
        drawable = R.string.fa_icon_level_up;
        break;
      // "fa fa-life-bouy" is matched exactly as spelled, and "fa fa-life-buoy" on the next case is
      // a different label. Both spellings therefore resolve, each to its own resource. Any third
      // spelling falls back. Correcting the spelling of either label would stop callers who send
      // the old string from matching.
      case "fa fa-life-bouy":
        drawable = R.string.fa_icon_life_bouy;
        break;
      case "fa fa-life-buoy":
        drawable = R.string.fa_icon_life_buoy;
        break;
      case "fa fa-life-ring":
        drawable = R.string.fa_icon_life_ring;
        break;
      case "fa fa-life-saver":
        drawable = R.string.fa_icon_life_saver;
        break;
      case "fa fa-lightbulb-o":
        drawable = R.string.fa_icon_lightbulb_o;
        break;
      case "fa fa-line-chart":
        drawable = R.string.fa_icon_line_chart;
        break;
      case "fa fa-link":
        drawable = R.string.fa_icon_link;
        break;
      case "fa fa-linkedin":
        drawable = R.string.fa_icon_linkedin;
        break;
      case "fa fa-linkedin-square":
        drawable = R.string.fa_icon_linkedin_square;
        break;
      case "fa fa-linode":
        drawable = R.string.fa_icon_linode;
        break;
      case "fa fa-linux":
        drawable = R.string.fa_icon_linux;
        break;
      case "fa fa-list":
        drawable = R.string.fa_icon_list;
        break;
      case "fa fa-list-alt":
        drawable = R.string.fa_icon_list_alt;
        break;
      case "fa fa-list-ol":
        drawable = R.string.fa_icon_list_ol;
        break;
      case "fa fa-list-ul":
        drawable = R.string.fa_icon_list_ul;
        break;
      case "fa fa-location-arrow":
        drawable = R.string.fa_icon_location_arrow;
        break;
      case "fa fa-lock":
        drawable = R.string.fa_icon_lock;
        break;
      case "fa fa-long-arrow-down":
        drawable = R.string.fa_icon_long_arrow_down;
        break;
      case "fa fa-long-arrow-left":
        drawable = R.string.fa_icon_long_arrow_left;
        break;
      case "fa fa-long-arrow-right":
        drawable = R.string.fa_icon_long_arrow_right;
        break;
      case "fa fa-long-arrow-up":
        drawable = R.string.fa_icon_long_arrow_up;
        break;
      case "fa fa-low-vision":
        drawable = R.string.fa_icon_low_vision;
        break;
      case "fa fa-magic":
        drawable = R.string.fa_icon_magic;
        break;
      case "fa fa-magnet":
        drawable = R.string.fa_icon_magnet;
        break;
      case "fa fa-mail-forward":
        drawable = R.string.fa_icon_mail_forward;
        break;
      case "fa fa-mail-reply":
        drawable = R.string.fa_icon_mail_reply;
        break;
      case "fa fa-mail-reply-all":
        drawable = R.string.fa_icon_mail_reply_all;
        break;
      case "fa fa-male":
        drawable = R.string.fa_icon_male;
        break;
      case "fa fa-map":
        drawable = R.string.fa_icon_map;
        break;
      case "fa fa-map-marker":
        drawable = R.string.fa_icon_map_marker;
        break;
      case "fa fa-map-o":
        drawable = R.string.fa_icon_map_o;
        break;
      case "fa fa-map-pin":
        drawable = R.string.fa_icon_map_pin;
        break;
      case "fa fa-map-signs":
        drawable = R.string.fa_icon_map_signs;
        break;
      case "fa fa-mars":
        drawable = R.string.fa_icon_mars;
        break;
      case "fa fa-mars-double":
        drawable = R.string.fa_icon_mars_double;
        break;
      case "fa fa-mars-stroke":
        drawable = R.string.fa_icon_mars_stroke;
        break;
      case "fa fa-mars-stroke-h":
        drawable = R.string.fa_icon_mars_stroke_h;
        break;
      case "fa fa-mars-stroke-v":
        drawable = R.string.fa_icon_mars_stroke_v;
        break;
      case "fa fa-maxcdn":
        drawable = R.string.fa_icon_maxcdn;
        break;
      case "fa fa-meanpath":
        drawable = R.string.fa_icon_meanpath;
        break;
      case "fa fa-medium":
        drawable = R.string.fa_icon_medium;
        break;
      case "fa fa-medkit":
        drawable = R.string.fa_icon_medkit;
        break;
      case "fa fa-meetup":
        drawable = R.string.fa_icon_meetup;
        break;
      case "fa fa-meh-o":
        drawable = R.string.fa_icon_meh_o;
        break;
      case "fa fa-mercury":
        drawable = R.string.fa_icon_mercury;
        break;
      case "fa fa-microchip":
        drawable = R.string.fa_icon_microchip;
        break;
      case "fa fa-microphone":
        drawable = R.string.fa_icon_microphone;
        break;
      case "fa fa-microphone-slash":
        drawable = R.string.fa_icon_microphone_slash;
        break;
      case "fa fa-minus":
        drawable = R.string.fa_icon_minus;
        break;
      case "fa fa-minus-circle":
        drawable = R.string.fa_icon_minus_circle;
        break;
      case "fa fa-minus-square":
        drawable = R.string.fa_icon_minus_square;
        break;
      case "fa fa-minus-square-o":
        drawable = R.string.fa_icon_minus_square_o;
        break;
      case "fa fa-mixcloud":
        drawable = R.string.fa_icon_mixcloud;
        break;
      // To add a key, add a case with the exact string callers send and a matching entry in the
      // string resources. R.string fields are generated from those resources, so a case that names
      // an entry that does not exist fails to compile rather than failing at run time. This pair,
      // "fa fa-mobile" and "fa fa-mobile-phone", shows that two keys may coexist, each tied to its
      // own generated field.
      case "fa fa-mobile":
        drawable = R.string.fa_icon_mobile;
        break;
      case "fa fa-mobile-phone":
        drawable = R.string.fa_icon_mobile_phone;
        break;
      case "fa fa-modx":
        drawable = R.string.fa_icon_modx;
        break;
      case "fa fa-money":
        drawable = R.string.fa_icon_money;
        break;
      case "fa fa-moon-o":
        drawable = R.string.fa_icon_moon_o;
        break;
      case "fa fa-mortar-board":
        drawable = R.string.fa_icon_mortar_board;
        break;
      case "fa fa-motorcycle":
        drawable = R.string.fa_icon_motorcycle;
        break;
      case "fa fa-mouse-pointer":
        drawable = R.string.fa_icon_mouse_pointer;
        break;
      case "fa fa-music":
        drawable = R.string.fa_icon_music;
        break;
      case "fa fa-navicon":
        drawable = R.string.fa_icon_navicon;
        break;
      case "fa fa-neuter":
        drawable = R.string.fa_icon_neuter;
        break;
      case "fa fa-newspaper-o":
        drawable = R.string.fa_icon_newspaper_o;
        break;
      case "fa fa-object-group":
        drawable = R.string.fa_icon_object_group;
        break;
      case "fa fa-object-ungroup":
        drawable = R.string.fa_icon_object_ungroup;
        break;
      case "fa fa-odnoklassniki":
        drawable = R.string.fa_icon_odnoklassniki;
        break;
      case "fa fa-odnoklassniki-square":
        drawable = R.string.fa_icon_odnoklassniki_square;
        break;
      case "fa fa-opencart":
        drawable = R.string.fa_icon_opencart;
        break;
      case "fa fa-openid":
        drawable = R.string.fa_icon_openid;
        break;
      case "fa fa-opera":
        drawable = R.string.fa_icon_opera;
        break;
      case "fa fa-optin-monster":
        drawable = R.string.fa_icon_optin_monster;
        break;
      case "fa fa-outdent":
        drawable = R.string.fa_icon_outdent;
        break;
      case "fa fa-pagelines":
        drawable = R.string.fa_icon_pagelines;
        break;
      case "fa fa-paint-brush":
        drawable = R.string.fa_icon_paint_brush;
        break;
      case "fa fa-paper-plane":
        drawable = R.string.fa_icon_paper_plane;
        break;
      case "fa fa-paper-plane-o":
        drawable = R.string.fa_icon_paper_plane_o;
        break;
      case "fa fa-paperclip":
        drawable = R.string.fa_icon_paperclip;
        break;
      case "fa fa-paragraph":
        drawable = R.string.fa_icon_paragraph;
        break;
      case "fa fa-paste":
        drawable = R.string.fa_icon_paste;
        break;
      case "fa fa-pause":
        drawable = R.string.fa_icon_pause;
        break;
      case "fa fa-pause-circle":
        drawable = R.string.fa_icon_pause_circle;
        break;
      case "fa fa-pause-circle-o":
        drawable = R.string.fa_icon_pause_circle_o;
        break;
      case "fa fa-paw":
        drawable = R.string.fa_icon_paw;
        break;
      case "fa fa-paypal":
        drawable = R.string.fa_icon_paypal;
        break;
      case "fa fa-pencil":
        drawable = R.string.fa_icon_pencil;
        break;
      case "fa fa-pencil-square":
        drawable = R.string.fa_icon_pencil_square;
        break;
      case "fa fa-pencil-square-o":
        drawable = R.string.fa_icon_pencil_square_o;
        break;
      case "fa fa-percent":
        drawable = R.string.fa_icon_percent;
        break;
      case "fa fa-phone":
        drawable = R.string.fa_icon_phone;
        break;
      case "fa fa-phone-square":
        drawable = R.string.fa_icon_phone_square;
        break;
      case "fa fa-photo":
        drawable = R.string.fa_icon_photo;
        break;
      case "fa fa-picture-o":
        drawable = R.string.fa_icon_picture_o;
        break;
      case "fa fa-pie-chart":
        drawable = R.string.fa_icon_pie_chart;
        break;
      case "fa fa-pied-piper":
        drawable = R.string.fa_icon_pied_piper;
        break;
      case "fa fa-pied-piper-alt":
        drawable = R.string.fa_icon_pied_piper_alt;
        break;
      case "fa fa-pied-piper-pp":
        drawable = R.string.fa_icon_pied_piper_pp;
        break;
      case "fa fa-pinterest":
        drawable = R.string.fa_icon_pinterest;
        break;
      case "fa fa-pinterest-p":
        drawable = R.string.fa_icon_pinterest_p;
        break;
      case "fa fa-pinterest-square":
        drawable = R.string.fa_icon_pinterest_square;
        break;
      case "fa fa-plane":
        drawable = R.string.fa_icon_plane;
        break;
      case "fa fa-play":
        drawable = R.string.fa_icon_play;
        break;
      case "fa fa-play-circle":
        drawable = R.string.fa_icon_play_circle;
        break;
      case "fa fa-play-circle-o":
        drawable = R.string.fa_icon_play_circle_o;
        break;
      case "fa fa-plug":
        drawable = R.string.fa_icon_plug;
        break;
      case "fa fa-plus":
        drawable = R.string.fa_icon_plus;
        break;
      case "fa fa-plus-circle":
        drawable = R.string.fa_icon_plus_circle;
        break;
      case "fa fa-plus-square":
        drawable = R.string.fa_icon_plus_square;
        break;
      case "fa fa-plus-square-o":
        drawable = R.string.fa_icon_plus_square_o;
        break;
      case "fa fa-podcast":
        drawable = R.string.fa_icon_podcast;
        break;
      case "fa fa-power-off":
        drawable = R.string.fa_icon_power_off;
        break;
      case "fa fa-print":
        drawable = R.string.fa_icon_print;
        break;
      case "fa fa-product-hunt":
        drawable = R.string.fa_icon_product_hunt;
        break;
      case "fa fa-puzzle-piece":
        drawable = R.string.fa_icon_puzzle_piece;
        break;
      case "fa fa-qq":
        drawable = R.string.fa_icon_qq;
        break;
      case "fa fa-qrcode":
        drawable = R.string.fa_icon_qrcode;
        break;
      case "fa fa-question":
        drawable = R.string.fa_icon_question;
        break;
      case "fa fa-question-circle":
        drawable = R.string.fa_icon_question_circle;
        break;
      case "fa fa-question-circle-o":
        drawable = R.string.fa_icon_question_circle_o;
        break;
      case "fa fa-quora":
        drawable = R.string.fa_icon_quora;
        break;
      case "fa fa-quote-left":
        drawable = R.string.fa_icon_quote_left;
        break;
      case "fa fa-quote-right":
        drawable = R.string.fa_icon_quote_right;
        break;
      // Short keys such as "fa fa-ra" are plain text compared in full, with no abbreviation rules.
      // "fa fa-r" or "fa fa-ra-x" would not reach this case. Like every other label, it maps only
      // to the resource named after it.
      case "fa fa-ra":
        drawable = R.string.fa_icon_ra;
        break;
      case "fa fa-random":
        drawable = R.string.fa_icon_random;
        break;
      case "fa fa-ravelry":
        drawable = R.string.fa_icon_ravelry;
        break;
      case "fa fa-rebel":
        drawable = R.string.fa_icon_rebel;
        break;
      case "fa fa-recycle":
        drawable = R.string.fa_icon_recycle;
        break;
      case "fa fa-reddit":
        drawable = R.string.fa_icon_reddit;
        break;
      case "fa fa-reddit-alien":
        drawable = R.string.fa_icon_reddit_alien;
        break;
      case "fa fa-reddit-square":
        drawable = R.string.fa_icon_square;
        break;
      case "fa fa-refresh":
        drawable = R.string.fa_icon_refresh;
        break;
      case "fa fa-registered":
        drawable = R.string.fa_icon_registered;
        break;
      case "fa fa-remove":
        drawable = R.string.fa_icon_remove;
        break;
      case "fa fa-renren":
        drawable = R.string.fa_icon_renren;
        break;
      case "fa fa-reorder":
        drawable = R.string.fa_icon_reorder;
        break;
      case "fa fa-repeat":
        drawable = R.string.fa_icon_repeat;
        break;
      case "fa fa-reply":
        drawable = R.string.fa_icon_reply;
        break;
      case "fa fa-reply-all":
        drawable = R.string.fa_icon_reply_all;
        break;
      case "fa fa-resistance":
        drawable = R.string.fa_icon_resistance;
        break;
      case "fa fa-retweet":
        drawable = R.string.fa_icon_retweet;
        break;
      case "fa fa-rmb":
        drawable = R.string.fa_icon_rmb;
        break;
      case "fa fa-road":
        drawable = R.string.fa_icon_road;
        break;
      case "fa fa-rocket":
        drawable = R.string.fa_icon_rocket;
        break;
      case "fa fa-rotate-left":
        drawable = R.string.fa_icon_rotate_left;
        break;
      case "fa fa-rotate-right":
        drawable = R.string.fa_icon_rotate_right;
        break;
      // Three neighbouring spellings, "fa fa-rouble", "fa fa-rub" and "fa fa-ruble", each get
      // their own case and resource. The lookup is exact, so the three stay independent: deleting
      // one case sends its callers to the fallback without redirecting them to the others.
      case "fa fa-rouble":
        drawable = R.string.fa_icon_rouble;
        break;
      case "fa fa-rss":
        drawable = R.string.fa_icon_rss;
        break;
      case "fa fa-rss-square":
        drawable = R.string.fa_icon_rss_square;
        break;
      case "fa fa-rub":
        drawable = R.string.fa_icon_rub;
        break;
      case "fa fa-ruble":
        drawable = R.string.fa_icon_ruble;
        break;
      case "fa fa-rupee":
        drawable = R.string.fa_icon_rupee;
        break;
      case "fa fa-s15":
        drawable = R.string.fa_icon_s15;
        break;
      case "fa fa-safari":
        drawable = R.string.fa_icon_safari;
        break;
      case "fa fa-save":
        drawable = R.string.fa_icon_save;
        break;
      case "fa fa-scissors":
        drawable = R.string.fa_icon_scissors;
        break;
      case "fa fa-scribd":
        drawable = R.string.fa_icon_scribd;
        break;
      case "fa fa-search":
        drawable = R.string.fa_icon_search;
        break;
      case "fa fa-search-minus":
        drawable = R.string.fa_icon_search_minus;
        break;
      case "fa fa-search-plus":
        drawable = R.string.fa_icon_search_plus;
        break;
      case "fa fa-sellsy":
        drawable = R.string.fa_icon_sellsy;
        break;
      case "fa fa-send":
        drawable = R.string.fa_icon_send;
        break;
      case "fa fa-send-o":
        drawable = R.string.fa_icon_send_o;
        break;
      case "fa fa-server":
        drawable = R.string.fa_icon_server;
        break;
      case "fa fa-share":
        drawable = R.string.fa_icon_share;
        break;
      case "fa fa-share-alt":
        drawable = R.string.fa_icon_share_alt;
        break;
      case "fa fa-share-alt-square":
        drawable = R.string.fa_icon_share_alt_square;
        break;
      case "fa fa-share-square":
        drawable = R.string.fa_icon_share_square;
        break;
      case "fa fa-share-square-o":
        drawable = R.string.fa_icon_share_square_o;
        break;
      case "fa fa-shekel":
        drawable = R.string.fa_icon_shekel;
        break;
      case "fa fa-sheqel":
        drawable = R.string.fa_icon_sheqel;
        break;
      case "fa fa-shield":
        drawable = R.string.fa_icon_shield;
        break;
      case "fa fa-ship":
        drawable = R.string.fa_icon_ship;
        break;
      case "fa fa-shirtsinbulk":
        drawable = R.string.fa_icon_shirtsinbulk;
        break;
      case "fa fa-shopping-bag":
        drawable = R.string.fa_icon_shopping_bag;
        break;
      case "fa fa-shopping-basket":
        drawable = R.string.fa_icon_shopping_basket;
        break;
      case "fa fa-shopping-cart":
        drawable = R.string.fa_icon_shopping_cart;
        break;
      case "fa fa-shower":
        drawable = R.string.fa_icon_shower;
        break;
      case "fa fa-sign-in":
        drawable = R.string.fa_icon_sign_in;
        break;
      case "fa fa-sign-language":
        drawable = R.string.fa_icon_sign_language;
        break;
      case "fa fa-sign-out":
        drawable = R.string.fa_icon_sign_out;
        break;
      case "fa fa-signal":
        drawable = R.string.fa_icon_signal;
        break;
      case "fa fa-signing":
        drawable = R.string.fa_icon_signing;
        break;
      case "fa fa-simplybuilt":
        drawable = R.string.fa_icon_simplybuilt;
        break;
      case "fa fa-sitemap":
        drawable = R.string.fa_icon_sitemap;
        break;
      case "fa fa-skyatlas":
        drawable = R.string.fa_icon_skyatlas;
        break;
      case "fa fa-skype":
        drawable = R.string.fa_icon_skype;
        break;
      case "fa fa-slack":
        drawable = R.string.fa_icon_slack;
        break;
      case "fa fa-sliders":
        drawable = R.string.fa_icon_sliders;
        break;
      case "fa fa-slideshare":
        drawable = R.string.fa_icon_slideshare;
        break;
      case "fa fa-smile-o":
        drawable = R.string.fa_icon_smile_o;
        break;
      case "fa fa-snapchat":
        drawable = R.string.fa_icon_snapchat;
        break;
      case "fa fa-snapchat-ghost":
        drawable = R.string.fa_icon_snapchat_ghost;
        break;
      case "fa fa-snapchat-square":
        drawable = R.string.fa_icon_snapchat_square;
        break;
      case "fa fa-snowflake-o":
        drawable = R.string.fa_icon_snowflake_o;
        break;
      case "fa fa-soccer-ball-o":
        drawable = R.string.fa_icon_soccer_ball_o;
        break;
      case "fa fa-sort":
        drawable = R.string.fa_icon_sort;
        break;
      // The sort keys spell direction in two styles, "asc"/"desc" and "up"/"down". These are
      // separate labels rather than synonyms the switch translates. "fa fa-sort-alpha-up", for
      // instance, is not listed and returns the fallback, even though "fa fa-sort-up" and "fa
      // fa-sort-alpha-asc" both resolve.
      case "fa fa-sort-alpha-asc":
        drawable = R.string.fa_icon_sort_alpha_asc;
        break;
      case "fa fa-sort-alpha-desc":
        drawable = R.string.fa_icon_sort_alpha_desc;
        break;
      case "fa fa-sort-amount-asc":
        drawable = R.string.fa_icon_sort_amount_asc;
        break;
      case "fa fa-sort-amount-desc":
        drawable = R.string.fa_icon_sort_amount_desc;
        break;
      case "fa fa-sort-asc":
        drawable = R.string.fa_icon_sort_asc;
        break;
      case "fa fa-sort-desc":
        drawable = R.string.fa_icon_sort_desc;
        break;
      case "fa fa-sort-down":
        drawable = R.string.fa_icon_sort_down;
        break;
      case "fa fa-sort-numeric-asc":
        drawable = R.string.fa_icon_sort_numeric_asc;
        break;
      case "fa fa-sort-numeric-desc":
        drawable = R.string.fa_icon_sort_numeric_desc;
        break;
      case "fa fa-sort-up":
        drawable = R.string.fa_icon_sort_up;
        break;
      case "fa fa-soundcloud":
        drawable = R.string.fa_icon_soundcloud;
        break;
      case "fa fa-space-shuttle":
        drawable = R.string.fa_icon_space_shuttle;
        break;
      case "fa fa-spinner":
        drawable = R.string.fa_icon_spinner;
        break;
      case "fa fa-spoon":
        drawable = R.string.fa_icon_spoon;
        break;
      case "fa fa-spotify":
        drawable = R.string.fa_icon_spotify;
        break;
      case "fa fa-square":
        drawable = R.string.fa_icon_square;
        break;
      case "fa fa-square-o":
        drawable = R.string.fa_icon_square_o;
        break;
      case "fa fa-stack-exchange":
        drawable = R.string.fa_icon_stack_exchange;
        break;
      case "fa fa-stack-overflow":
        drawable = R.string.fa_icon_stack_overflow;
        break;
      // Four half-star keys follow: "-half", "-half-empty", "-half-full" and "-half-o". The switch
      // gives each its own resource. Worked example: "fa fa-star-half-o" is compared with "fa
      // fa-star-half" first and fails, because the strings differ in length. It then reaches its
      // own case, so order among these labels never picks the shorter key by mistake.
      case "fa fa-star":
        drawable = R.string.fa_icon_star;
        break;
      case "fa fa-star-half":
        drawable = R.string.fa_icon_star_half;
        break;
      case "fa fa-star-half-empty":
        drawable = R.string.fa_icon_star_half_empty;
        break;
      case "fa fa-star-half-full":
        drawable = R.string.fa_icon_star_half_full;
        break;
      case "fa fa-star-half-o":
        drawable = R.string.fa_icon_star_half_o;
        break;
      case "fa fa-star-o":
        drawable = R.string.fa_icon_star_o;
        break;
      case "fa fa-steam":
        drawable = R.string.fa_icon_steam;
        break;
      case "fa fa-steam-square":
        drawable = R.string.fa_icon_steam_square;
        break;
      case "fa fa-step-backward":
        drawable = R.string.fa_icon_step_backward;
        break;
      case "fa fa-step-forward":
        drawable = R.string.fa_icon_step_forward;
        break;
      case "fa fa-stethoscope":
        drawable = R.string.fa_icon_stethoscope;
        break;
      case "fa fa-sticky-note":
        drawable = R.string.fa_icon_sticky_note;
        break;
      case "fa fa-sticky-note-o":
        drawable = R.string.fa_icon_sticky_note_o;
        break;
      case "fa fa-stop":
        drawable = R.string.fa_icon_stop;
        break;
      case "fa fa-stop-circle":
        drawable = R.string.fa_icon_stop_circle;
        break;
      case "fa fa-stop-circle-o":
        drawable = R.string.fa_icon_stop_circle_o;
        break;
      case "fa fa-street-view":
        drawable = R.string.fa_icon_street_view;
        break;
      case "fa fa-strikethrough":
        drawable = R.string.fa_icon_strikethrough;
        break;
      case "fa fa-stumbleupon":
        drawable = R.string.fa_icon_stumbleupon;
        break;
      case "fa fa-stumbleupon-circle":
        drawable = R.string.fa_icon_stumbleupon_circle;
        break;
      case "fa fa-subscript":
        drawable = R.string.fa_icon_subscript;
        break;
      case "fa fa-subway":
        drawable = R.string.fa_icon_subway;
        break;
      case "fa fa-suitcase":
        drawable = R.string.fa_icon_suitcase;
        break;
      case "fa fa-sun-o":
        drawable = R.string.fa_icon_sun_o;
        break;
      case "fa fa-superpowers":
        drawable = R.string.fa_icon_superpowers;
        break;
      case "fa fa-superscript":
        drawable = R.string.fa_icon_superscript;
        break;
      case "fa fa-support":
        drawable = R.string.fa_icon_support;
        break;
      case "fa fa-table":
        drawable = R.string.fa_icon_table;
        break;
      case "fa fa-tablet":
        drawable = R.string.fa_icon_tablet;
        break;
      case "fa fa-tachometer":
        drawable = R.string.fa_icon_tachometer;
        break;
      case "fa fa-tag":
        drawable = R.string.fa_icon_tag;
        break;
      case "fa fa-tags":
        drawable = R.string.fa_icon_tags;
        break;
      case "fa fa-tasks":
        drawable = R.string.fa_icon_tasks;
        break;
      case "fa fa-taxi":
        drawable = R.string.fa_icon_taxi;
        break;
      case "fa fa-telegram":
        drawable = R.string.fa_icon_telegram;
        break;
      case "fa fa-television":
        drawable = R.string.fa_icon_television;
        break;
      case "fa fa-tencent-weibo":
        drawable = R.string.fa_icon_tencent_weibo;
        break;
      case "fa fa-terminal":
        drawable = R.string.fa_icon_terminal;
        break;
      case "fa fa-text-height":
        drawable = R.string.fa_icon_text_height;
        break;
      case "fa fa-text-width":
        drawable = R.string.fa_icon_text_width;
        break;
      case "fa fa-th":
        drawable = R.string.fa_icon_th;
        break;
      case "fa fa-th-large":
        drawable = R.string.fa_icon_th_large;
        break;
      case "fa fa-th-list":
        drawable = R.string.fa_icon_th_list;
        break;
      case "fa fa-themeisle":
        drawable = R.string.fa_icon_themeisle;
        break;
      case "fa fa-thermometer":
        drawable = R.string.fa_icon_thermometer;
        break;
      // "fa fa-thermometer-0" through "-4" mirror the battery keys: five literal labels, with the
      // digit acting as text only. Worked example: a reading scaled to 5 steps must produce 0..4.
      // Producing 5 gives "fa fa-thermometer-5", which falls back, while the word forms "-empty",
      // "-quarter", "-half", "-three-quarters" and "-full" are also listed as separate keys.
      case "fa fa-thermometer-0":
        drawable = R.string.fa_icon_thermometer_0;
        break;
      case "fa fa-thermometer-1":
        drawable = R.string.fa_icon_thermometer_1;
        break;
      case "fa fa-thermometer-2":
        drawable = R.string.fa_icon_thermometer_2;
        break;
      case "fa fa-thermometer-3":
        drawable = R.string.fa_icon_thermometer_3;
        break;
      case "fa fa-thermometer-4":
        drawable = R.string.fa_icon_thermometer_4;
        break;
      case "fa fa-thermometer-empty":
        drawable = R.string.fa_icon_thermometer_empty;
        break;
      case "fa fa-thermometer-full":
        drawable = R.string.fa_icon_thermometer_full;
        break;
      case "fa fa-thermometer-half":
        drawable = R.string.fa_icon_thermometer_half;
        break;
      case "fa fa-thermometer-quarter":
        drawable = R.string.fa_icon_thermometer_quarter;
        break;
      case "fa fa-thermometer-three-quarters":
        drawable = R.string.fa_icon_thermometer_three_quarters;
        break;
      case "fa fa-thumb-tack":
        drawable = R.string.fa_icon_thumb_tack;
        break;
      case "fa fa-thumbs-down":
        drawable = R.string.fa_icon_thumbs_down;
        break;
      case "fa fa-thumbs-o-down":
        drawable = R.string.fa_icon_thumbs_o_down;
        break;
      case "fa fa-thumbs-o-up":
        drawable = R.string.fa_icon_thumbs_o_up;
        break;
      case "fa fa-thumbs-up":
        drawable = R.string.fa_icon_thumbs_up;
        break;
      case "fa fa-ticket":
        drawable = R.string.fa_icon_ticket;
        break;
      case "fa fa-times":
        drawable = R.string.fa_icon_times;
        break;
      case "fa fa-times-circle":
        drawable = R.string.fa_icon_times_circle;
        break;
      case "fa fa-times-circle-o":
        drawable = R.string.fa_icon_times_circle_o;
        break;
      case "fa fa-times-rectangle":
        drawable = R.string.fa_icon_times_rectangle;
        break;
      case "fa fa-times-rectangle-o":
        drawable = R.string.fa_icon_times_rectangle_o;
        break;
      case "fa fa-tint":
        drawable = R.string.fa_icon_tint;
        break;
      // Toggle keys carry their state or direction in the text, such as "fa fa-toggle-on" and "fa
      // fa-toggle-off". A caller choosing by a boolean has to build the string itself, for example
      // true giving "fa fa-toggle-on". Any other word, like "fa fa-toggle-true", matches nothing
      // and returns the fallback id.
      case "fa fa-toggle-down":
        drawable = R.string.fa_icon_toggle_down;
        break;
      case "fa fa-toggle-left":
        drawable = R.string.fa_icon_toggle_left;
        break;
      case "fa fa-toggle-off":
        drawable = R.string.fa_icon_toggle_off;
        break;
      case "fa fa-toggle-on":
        drawable = R.string.fa_icon_toggle_on;
        break;
      case "fa fa-toggle-right":
        drawable = R.string.fa_icon_toggle_right;
        break;
      case "fa fa-toggle-up":
        drawable = R.string.fa_icon_toggle_up;
        break;
      case "fa fa-trademark":
        drawable = R.string.fa_icon_trademark;
        break;
      case "fa fa-train":
        drawable = R.string.fa_icon_train;
        break;
      case "fa fa-transgender":
        drawable = R.string.fa_icon_transgender;
        break;
      case "fa fa-transgender-alt":
        drawable = R.string.fa_icon_transgender_alt;
        break;
      case "fa fa-trash":
        drawable = R.string.fa_icon_trash;
        break;
      case "fa fa-trash-o":
        drawable = R.string.fa_icon_trash_o;
        break;
      case "fa fa-tree":
        drawable = R.string.fa_icon_tree;
        break;
      case "fa fa-trello":
        drawable = R.string.fa_icon_trello;
        break;
      case "fa fa-tripadvisor":
        drawable = R.string.fa_icon_tripadvisor;
        break;
      case "fa fa-trophy":
        drawable = R.string.fa_icon_trophy;
        break;
      case "fa fa-truck":
        drawable = R.string.fa_icon_truck;
        break;
      // The "try" in this label is part of a string literal, so it has no meaning to the compiler
      // as a keyword. It is matched like any other key text and maps to fa_icon_try.
      case "fa fa-try":
        drawable = R.string.fa_icon_try;
        break;
      case "fa fa-tty":
        drawable = R.string.fa_icon_tty;
        break;
      case "fa fa-tumblr":
        drawable = R.string.fa_icon_tumblr;
        break;
      case "fa fa-tumblr-square":
        drawable = R.string.fa_icon_tumblr_square;
        break;
      case "fa fa-turkish-lira":
        drawable = R.string.fa_icon_turkish_lira;
        break;
      case "fa fa-tv":
        drawable = R.string.fa_icon_tv;
        break;
      case "fa fa-twitch":
        drawable = R.string.fa_icon_twitch;
        break;
      case "fa fa-twitter":
        drawable = R.string.fa_icon_twitter;
        break;
      case "fa fa-twitter-square":
        drawable = R.string.fa_icon_twitter_square;
        break;
      case "fa fa-umbrella":
        drawable = R.string.fa_icon_umbrella;
        break;
      case "fa fa-underline":
        drawable = R.string.fa_icon_underline;
        break;
      case "fa fa-undo":
        drawable = R.string.fa_icon_undo;
        break;
      case "fa fa-universal-access":
        drawable = R.string.fa_icon_universal_access;
        break;
      case "fa fa-university":
        drawable = R.string.fa_icon_university;
        break;
      case "fa fa-unlink":
        drawable = R.string.fa_icon_unlink;
        break;
      case "fa fa-unlock":
        drawable = R.string.fa_icon_unlock;
        break;
      case "fa fa-unlock-alt":
        drawable = R.string.fa_icon_unlock_alt;
        break;
      case "fa fa-unsorted":
        drawable = R.string.fa_icon_unsorted;
        break;
      case "fa fa-upload":
        drawable = R.string.fa_icon_upload;
        break;
      case "fa fa-usb":
        drawable = R.string.fa_icon_usb;
        break;
      case "fa fa-usd":
        drawable = R.string.fa_icon_usd;
        break;
      case "fa fa-user":
        drawable = R.string.fa_icon_user;
        break;
      // The user keys differ only in suffix, for example "fa fa-user", "fa fa-user-o" and "fa
      // fa-user-circle-o". Because each comparison is over the whole string, a longer key never
      // lands in a shorter key's case and vice versa. Dropping one of these cases would send its
      // exact key to the fallback, not to the nearest remaining user key.
      case "fa fa-user-circle":
        drawable = R.string.fa_icon_user_circle;
        break;
      case "fa fa-user-circle-o":
        drawable = R.string.fa_icon_user_circle_o;
        break;
      case "fa fa-user-md":
        drawable = R.string.fa_icon_user_md;
        break;
      case "fa fa-user-o":
        drawable = R.string.fa_icon_user_o;
        break;
      case "fa fa-user-plus":
        drawable = R.string.fa_icon_user_plus;
        break;
      case "fa fa-user-secret":
        drawable = R.string.fa_icon_user_secret;
        break;
      case "fa fa-user-times":
        drawable = R.string.fa_icon_user_times;
        break;
      case "fa fa-users":
        drawable = R.string.fa_icon_users;
        break;
      case "fa fa-vcard":
        drawable = R.string.fa_icon_vcard;
        break;
      case "fa fa-vcard-o":
        drawable = R.string.fa_icon_vcard_o;
        break;
      case "fa fa-venus":
        drawable = R.string.fa_icon_venus;
        break;
      case "fa fa-venus-double":
        drawable = R.string.fa_icon_venus_double;
        break;
      case "fa fa-venus-mars":
        drawable = R.string.fa_icon_venus_mars;
        break;
      case "fa fa-viacoin":
        drawable = R.string.fa_icon_viacoin;
        break;
      case "fa fa-viadeo":
        drawable = R.string.fa_icon_viadeo;
        break;
      case "fa fa-viadeo-square":
        drawable = R.string.fa_icon_viadeo_square;
        break;
      case "fa fa-video-camera":
        drawable = R.string.fa_icon_video_camera;
        break;
      case "fa fa-vimeo":
        drawable = R.string.fa_icon_vimeo;
        break;
      case "fa fa-vimeo-square":
        drawable = R.string.fa_icon_vimeo_square;
        break;
      case "fa fa-vine":
        drawable = R.string.fa_icon_vine;
        break;
      case "fa fa-vk":
        drawable = R.string.fa_icon_vk;
        break;
      case "fa fa-volume-control-phone":
        drawable = R.string.fa_icon_volume_control_phone;
        break;
      case "fa fa-volume-down":
        drawable = R.string.fa_icon_volume_down;
        break;
      case "fa fa-volume-off":
        drawable = R.string.fa_icon_volume_off;
        break;
      case "fa fa-volume-up":
        drawable = R.string.fa_icon_volume_up;
        break;
      case "fa fa-warning":
        drawable = R.string.fa_icon_warning;
        break;
      case "fa fa-wechat":
        drawable = R.string.fa_icon_wechat;
        break;
      case "fa fa-weibo":
        drawable = R.string.fa_icon_weibo;
        break;
      case "fa fa-weixin":
        drawable = R.string.fa_icon_weixin;
        break;
      case "fa fa-whatsapp":
        drawable = R.string.fa_icon_whatsapp;
        break;
      case "fa fa-wheelchair":
        drawable = R.string.fa_icon_wheelchair;
        break;
      case "fa fa-wheelchair-alt":
        drawable = R.string.fa_icon_wheelchair_alt;
        break;
      case "fa fa-wifi":
        drawable = R.string.fa_icon_wifi;
        break;
      case "fa fa-wikipedia-w":
        drawable = R.string.fa_icon_wikipedia_w;
        break;
      case "fa fa-window-close":
        drawable = R.string.fa_icon_window_close;
        break;
      case "fa fa-window-close-o":
        drawable = R.string.fa_icon_window_close_o;
        break;
      case "fa fa-window-maximize":
        drawable = R.string.fa_icon_window_maximize;
        break;
      case "fa fa-window-minimize":
        drawable = R.string.fa_icon_window_minimize;
        break;
      case "fa fa-window-restore":
        drawable = R.string.fa_icon_window_restore;
        break;
      // This case assigns the same id the fallback already holds. Removing it would change no
      // return value today. It starts to matter only if the fallback on the first line of the
      // method is changed. Then this case keeps "fa fa-windows" pointing at its own resource while
      // unknown keys switch to the new default.
      case "fa fa-windows":
        drawable = R.string.fa_icon_windows;
        break;
      case "fa fa-won":
        drawable = R.string.fa_icon_won;
        break;
      case "fa fa-wordpress":
        drawable = R.string.fa_icon_wordpress;
        break;
      case "fa fa-wpbeginner":
        drawable = R.string.fa_icon_wpbeginner;
        break;
      case "fa fa-wpexplorer":
        drawable = R.string.fa_icon_wpexplorer;
        break;
      case "fa fa-wpforms":
        drawable = R.string.fa_icon_wpforms;
        break;
      case "fa fa-wrench":
        drawable = R.string.fa_icon_wrench;
        break;
      case "fa fa-xing":
        drawable = R.string.fa_icon_xing;
        break;
      case "fa fa-xing-square":
        drawable = R.string.fa_icon_xing_square;
        break;
      case "fa fa-y-combinator":
        drawable = R.string.fa_icon_y_combinator;
        break;
      case "fa fa-y-combinator-square":
        drawable = R.string.fa_icon_y_combinator_square;
        break;
      case "fa fa-yahoo":
        drawable = R.string.fa_icon_yahoo;
        break;
      case "fa fa-yc":
        drawable = R.string.fa_icon_yc;
        break;
      case "fa fa-yc-square":
        drawable = R.string.fa_icon_yc_square;
        break;
      case "fa fa-yelp":
        drawable = R.string.fa_icon_yelp;
        break;
      case "fa fa-yen":
        drawable = R.string.fa_icon_yen;
        break;
      case "fa fa-yoast":
        drawable = R.string.fa_icon_yoast;
        break;
      case "fa fa-youtube":
        drawable = R.string.fa_icon_youtube;
        break;
      case "fa fa-youtube-play":
        drawable = R.string.fa_icon_youtube_play;
        break;
      // Last label in the switch. Its break is not needed to leave the switch, since nothing
      // follows, but it keeps the pattern intact. A case appended after it would otherwise inherit
      // this key's id being overwritten by the new one.
      case "fa fa-youtube-square":
        drawable = R.string.fa_icon_youtube_square;
        break;
    }
    // The value returned is either the id chosen by a matching case or the fallback set before the
    // switch. A String switch has no other exit apart from the NullPointerException on a null key,
    // so an int id always comes back for non-null input.
    return drawable;
  }
}
