// Stand-in for the web shop's mobile API (part of the shop server stand-in): the catalog of catalog.json and,
// in memory, customers, sessions, carts, addresses, wishlists, reviews and orders. One method per API call.
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Function;

import static java.nio.charset.StandardCharsets.UTF_8;

class Store {
    static final String[] PLACE = {"firstname", "lastname", "company", "address1", "address2", "city", "postcode", "telephone"};

    static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    static class Line {
        String id;
        JsonObject product;
        TreeMap<String, TreeSet<String>> options;
        int qty;
    }

    static class Cart {
        List<Line> lines = new ArrayList<>();
        JsonObject coupon;
    }

    static class Customer {
        JsonObject user;
        String pwd;
        List<JsonObject> addresses = new ArrayList<>();
        Set<String> wishlist = new LinkedHashSet<>();
        List<JsonObject> orders = new ArrayList<>();
        Cart cart = new Cart();
        JsonObject billing, shipping;
        String shippingMethod;
    }

    final JsonObject data;
    final Map<String, JsonObject> categories = new LinkedHashMap<>(), products = new LinkedHashMap<>();
    final Map<String, List<JsonObject>> reviews = new HashMap<>();
    final List<Customer> customers = new ArrayList<>();
    final Map<String, Customer> sessions = new HashMap<>();
    Cart guest = new Cart();
    int nextId = 100;
    Map<String, String> p;
    JsonObject cur;

    Store(Path catalog) throws Exception {
        data = JsonParser.parseString(new String(Files.readAllBytes(catalog), UTF_8)).getAsJsonObject();
        for (JsonObject c : list(data, "categories")) categories.put(s(c, "id"), c);
        for (JsonObject pr : list(data, "products")) products.put(s(pr, "id"), pr);
        for (JsonObject r : list(data, "reviews")) reviews.computeIfAbsent(r.remove("item").getAsString(), k -> new ArrayList<>()).add(r);
        for (JsonObject c : list(data, "customers")) {
            Customer u = new Customer();
            u.pwd = c.remove("pwd").getAsString();
            for (JsonElement w : c.remove("wishlist").getAsJsonArray()) u.wishlist.add(w.getAsString());
            List<JsonObject> addresses = list(c.remove("addresses").getAsJsonArray());
            u.user = c;
            for (JsonObject a : addresses) add(u, place(u, k -> s(a, k)));
            customers.add(u);
        }
    }

    JsonObject call(Map<String, String> params) {
        p = params;
        cur = list(data, "currencies").get(0);
        for (JsonObject c : list(data, "currencies"))
            if (s(c, "currency_code").equalsIgnoreCase(q("currency")) || s(c, "currency_symbol").equals(q("currency"))) cur = c;
        try {
            return o("result", "success", "info", dispatch(q("method")));
        } catch (RuntimeException e) {
            String msg = e instanceof Fail ? e.getMessage() : "Bad request: " + e;
            return o("result", "fail", "err_msg", msg, "info", o("err_msg", msg));
        }
    }

    JsonElement dispatch(String method) {
        switch (method) {
            case "KanCart.Store.LanguageCurrency.Get":
                return o("Default Language", o("iso_code", s(list(data, "languages").get(0), "language_code")),
                        "Default Currency", o("iso_code", s(cur, "currency_code"), "sign", s(cur, "currency_symbol")));
            case "KanCart.Store.Currency.Get":
                return pick(list(data, "currencies"), "currency_code", "currency_symbol", "description");
            case "KanCart.Store.Languages.Get":
                return data.get("languages");
            case "KanCart.Store.Country.Get":
                return pick(list(data, "countries"), "country_id", "country_name");
            case "KanCart.Store.State.Get":
                return o("State", country(q("country_id")).get("states"));
            case "KanCart.Home.Get":
                return home();
            case "KanCart.Category.Get":
                return o("item_cats", a(node(categories.values().iterator().next())));
            case "KanCart.Items.Get":
                return items();
            case "KanCart.Items.Sortby":
                return o("Short By", data.get("sort"));
            case "KanCart.Item.Get":
                return o("item", details(product(q("item_id"))));
            case "KanCart.Items.Search":
                return search();
            case "KanCart.User.Login":
                return login();
            case "KanCart.User.Get":
                return o("Customer", a(user().user));
            case "KanCart.User.Register":
                return register();
            case "KanCart.User.Logout":
                sessions.remove(q("session"));
                return o();
            case "KanCart.User.Update":
                return update(user());
            case "KanCart.User.Forgot.Password":
                // Nothing is mailed and the stored password stays as it was, though the answer
                // says a new one was sent; the call only checks that the address is registered.
                if (byEmail(q("email")) == null) throw new Fail("There is no account registered for this email address.");
                return o("message", "A new password has been sent to " + q("email"));
            case "KanCart.User.Addresses.Get":
                return o("addresses", a(user().addresses.toArray()));
            case "KanCart.User.Address.Get":
                return o("address", address(user(), q("address_book_id")));
            case "KanCart.User.Address.Add":
                return o("address_book_id", add(user(), place(user(), this::q)));
            case "KanCart.User.Address.Update":
                return updateAddress(user());
            case "KanCart.User.Address.Remove":
                user().addresses.remove(address(user(), q("address_book_id")));
                return o();
            case "KanCart.ShoppingCart.Get":
                return cart(cart());
            case "KanCart.ShoppingCart.Add":
                return addToCart(cart());
            case "KanCart.ShoppingCart.Update":
                return updateCart(cart());
            case "KanCart.ShoppingCart.Remove":
                cart().lines.remove(line(cart()));
                return cart(cart());
            case "KanCart.ShoppingCart.Coupons.Update":
                return coupon(cart());
            case "KanCart.ShoppingCart.Checkout.Detail":
                return checkout(user());
            case "KanCart.ShoppingCart.Addresses.Update":
                return checkoutAddresses(user());
            case "KanCart.ShoppingCart.ShippingMethods.Update":
                user().shippingMethod = s(shippingMethod(q("shipping_method_id")), "sm_id");
                return checkout(user());
            case "KanCart.Checkout.Start":
                return order(user(), payment(q("payment_method_id")));
            case "KanCart.ShoppingCart.PayPalEC.Pay":
                // Any non-empty token counts as a completed payment here, and nothing asks PayPal
                // to confirm it, as Express Checkout otherwise requires.
                if (q("token").isEmpty()) throw new Fail("The PayPal payment was not completed.");
                return order(user(), o("name", "PayPal", "status_id", "3", "status", "Payment accepted"));
            case "KanCart.Orders.Get":
                return o("orders", a(user().orders.toArray()));
            case "KanCart.Wishlist.Product":
                return wishlist(user());
            case "KanCart.Wishlist.Add":
                user().wishlist.add(s(product(q("item_id")), "id"));
                return o();
            case "KanCart.Wishlist.Remove":
                user().wishlist.remove(s(product(q("item_id")), "id"));
                return o();
            case "KanCart.Reviews.Get":
                return o("Reviews", a(reviews(product(q("item_id"))).toArray()));
            case "KanCart.Review.Add":
                return addReview(product(q("item_id")));
            case "KanCart.Push.Register":
                if (q("regId").isEmpty()) throw new Fail("regId is required");
                System.out.println("push id registered: " + q("regId"));
                return o();
            default:
                throw new Fail("Unknown method " + method);
        }
    }

    // ---- catalog ----

    JsonObject home() {
        JsonObject h = data.getAsJsonObject("home").deepCopy();
        h.add("Manufacturers", data.get("manufacturers"));
        for (JsonObject offer : list(h.getAsJsonObject("catoffer"), "categoryoffers"))
            offer.addProperty("name", s(category(s(offer, "cat_id")), "name"));
        JsonObject pop = h.getAsJsonObject("popularcategories");
        for (String k : new String[] {"list", "grid"}) {
            JsonArray tiles = new JsonArray();
            for (JsonElement id : pop.remove(k).getAsJsonArray()) {
                JsonObject c = category(id.getAsString());
                tiles.add(o("cat_id", s(c, "id"), "id", s(c, "id"), "name", s(c, "name"), "image", s(c, "image")));
            }
            pop.add("popular_categories_" + k, tiles);
        }
        JsonArray deals = new JsonArray();
        for (JsonObject pr : products.values())
            if (finalPrice(pr) < num(pr, "price"))
                deals.add(o("product_id", s(pr, "id"), "name", s(pr, "name"), "thumb_image", image(pr), "price", o("currency", s(cur, "currency_code"),
                        "display_prices", a(o("title", "Regular price", "price", fmt(money(num(pr, "price"))), "style", "old"),
                                o("title", "Deal price", "price", fmt(money(finalPrice(pr))), "style", "")))));
        h.getAsJsonObject("hotdeals").add("products", deals);
        return h;
    }

    JsonObject node(JsonObject c) {
        JsonObject n = o("id_category", s(c, "id"), "id_parent", s(c, "parent"), "name", s(c, "name"),
                "description", s(c, "description"), "thumb_image", s(c, "image"));
        JsonObject children = new JsonObject();
        for (JsonObject k : categories.values()) if (s(k, "parent").equals(s(c, "id"))) children.add(s(k, "id"), node(k));
        if (children.size() > 0) n.add("children", children);
        return n;
    }

    JsonObject items() {
        String cat = q("id_category"), man = q("id_manufacturer");
        if (!cat.isEmpty()) category(cat);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject pr : products.values())
            if ((cat.isEmpty() || inCategory(s(pr, "cat"), cat)) && (man.isEmpty() || man.equals(s(pr, "man")))) l.add(pr);
        JsonObject block = filterBlock(l);
        String filter = q("prdfilter");
        if (!filter.isEmpty()) {
            JsonObject f = JsonParser.parseString(filter).getAsJsonObject();
            l.removeIf(pr -> !matches(pr, f));
        }
        String by = q("orderby"), way = q("orderway");
        Comparator<JsonObject> order = null;
        if (by.equals("price")) order = Comparator.comparingDouble(this::finalPrice);
        if (by.equals("name")) order = Comparator.comparing(pr -> s(pr, "name").toLowerCase());
        if (by.equals("date_add")) order = Comparator.comparing(pr -> s(pr, "added"));
        if (order != null) l.sort(way.equalsIgnoreCase("desc") ? order.reversed() : order);
        return o("items", page(l), "filter_block", block);
    }

    JsonArray search() {
        String[] words = q("search_query").toLowerCase().trim().split("\\s+");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject pr : products.values()) {
            String text = (s(pr, "name") + " " + s(pr, "desc")).toLowerCase();
            boolean all = !words[0].isEmpty();
            for (String w : words) all &= text.contains(w);
            if (all) l.add(pr);
        }
        return page(l);
    }

    JsonArray page(List<JsonObject> l) {
        int size = toInt(q("page_size")), no = Math.max(1, toInt(q("page_no")));
        if (size > 0) l = l.subList(Math.min(l.size(), (no - 1) * size), Math.min(l.size(), no * size));
        JsonArray r = new JsonArray();
        for (JsonObject pr : l) r.add(item(pr));
        return r;
    }

    boolean inCategory(String id, String cat) {
        for (String c = id; categories.containsKey(c); c = s(categories.get(c), "parent")) if (c.equals(cat)) return true;
        return false;
    }

    /** The values (id -> name) a product has for one filter group. */
    Map<String, String> facet(JsonObject pr, String type, String key) {
        Map<String, String> v = new LinkedHashMap<>();
        switch (type) {
            case "id_feature":
                if (pr.getAsJsonObject("feat").has(key)) {
                    String id = s(pr.getAsJsonObject("feat"), key);
                    v.put(id, data.getAsJsonObject("features").getAsJsonObject(key).getAsJsonObject("values").get(id).getAsString());
                }
                break;
            case "id_attribute_group":
                JsonObject g = group(pr, key);
                if (g != null) for (JsonElement x : g.getAsJsonArray("values")) v.put(x.getAsJsonArray().get(0).getAsString(), x.getAsJsonArray().get(1).getAsString());
                break;
            case "condition":
                v.put(s(pr, "cond"), s(pr, "cond").substring(0, 1).toUpperCase() + s(pr, "cond").substring(1));
                break;
            case "quantity":
                v.put(stock(pr) > 0 ? "1.0" : "0.0", stock(pr) > 0 ? "In stock" : "Out of stock");
                break;
            case "manufacturer":
                for (JsonObject m : list(data, "manufacturers")) if (s(m, "id_manufacturer").equals(s(pr, "man"))) v.put(s(pr, "man"), s(m, "name"));
        }
        return v;
    }

    /** The filter groups of catalog.json with the values and counts of the listed products. */
    JsonObject filterBlock(List<JsonObject> l) {
        JsonArray filters = new JsonArray();
        for (JsonObject g : list(data, "filters")) {
            String type = s(g, "type"), key = s(g, "id_key");
            JsonObject f = o("id_key", key, "name", s(g, "name"), "type", type);
            if (type.equals("price")) {
                if (l.isEmpty()) continue;
                double min = Double.MAX_VALUE, max = 0;
                for (JsonObject pr : l) {
                    min = Math.min(min, money(finalPrice(pr)));
                    max = Math.max(max, money(finalPrice(pr)));
                }
                f.addProperty("min", "" + (int) Math.floor(min));
                f.addProperty("max", "" + Math.max((int) Math.ceil(max), (int) Math.floor(min) + 1));
                f.addProperty("unit", s(cur, "currency_symbol"));
            } else {
                Map<String, String> names = new LinkedHashMap<>();
                Map<String, Integer> counts = new HashMap<>();
                for (JsonObject pr : l)
                    for (Map.Entry<String, String> e : facet(pr, type, key).entrySet()) {
                        names.put(e.getKey(), e.getValue());
                        counts.merge(e.getKey(), 1, Integer::sum);
                    }
                if (names.isEmpty()) continue;
                JsonObject values = new JsonObject();
                names.forEach((id, name) -> values.add(id, o("name", name, "nbr", "" + counts.get(id))));
                f.add("values", values);
            }
            filters.add(f);
        }
        return o("filters", filters);
    }

    /** prdfilter: groups AND, values of a group OR, in the encodings ShopActivity sends. */
    boolean matches(JsonObject pr, JsonObject filter) {
        for (String type : filter.keySet()) {
            JsonElement v = filter.get(type);
            if (type.equals("price")) {
                double x = money(finalPrice(pr));
                if (x < v.getAsJsonArray().get(0).getAsDouble() || x > v.getAsJsonArray().get(1).getAsDouble()) return false;
                continue;
            }
            Map<String, Set<String>> wanted = new HashMap<>();
            if (v.isJsonObject())
                for (Map.Entry<String, JsonElement> e : v.getAsJsonObject().entrySet())
                    wanted.computeIfAbsent(e.getValue().getAsString().split("_")[0], k -> new HashSet<>()).add(e.getKey());
            else
                for (JsonElement e : v.getAsJsonArray()) wanted.computeIfAbsent("", k -> new HashSet<>()).add(e.getAsString());
            for (Map.Entry<String, Set<String>> w : wanted.entrySet()) {
                boolean any = false;
                for (String id : facet(pr, type, w.getKey()).keySet())
                    any |= w.getValue().contains(type.equals("condition") ? id.substring(0, 1) : type.equals("quantity") ? id.substring(0, id.indexOf('.')) : id);
                if (!any) return false;
            }
        }
        return true;
    }

    JsonObject item(JsonObject pr) {
        double price = num(pr, "price"), fin = finalPrice(pr);
        JsonArray prices = a(o("title", "Price", "price", fmt(money(fin))));
        if (fin < price) prices.add(o("title", "Regular price", "price", fmt(money(price))));
        return o("item_id", Integer.parseInt(s(pr, "id")), "item_title", s(pr, "name"), "item_status", stock(pr) > 0 ? "In stock" : "Out of stock",
                "thumbnail_pic_url", image(pr), "currency", s(cur, "currency_code"),
                "discount", fin < price ? "-" + Math.round(100 - fin * 100 / price) + "%" : null,
                "prices", o("currency", s(cur, "currency_code"), "display_prices", prices), "rating_score", o("average", fmt1(rating(pr))));
    }

    JsonObject details(JsonObject pr) {
        JsonObject r = item(pr);
        JsonArray imgs = new JsonArray(), attributes = new JsonArray(), related = new JsonArray();
        for (JsonElement i : pr.getAsJsonArray("imgs")) imgs.add(o("img_url", i));
        for (JsonObject g : groups(pr)) {
            JsonArray options = new JsonArray();
            for (JsonElement x : g.getAsJsonArray("values")) {
                JsonArray v = x.getAsJsonArray();
                options.add(o("option_id", v.get(0), "title", v.get(1), "price", fmt(money(v.get(2).getAsDouble())), "is_default", options.size() == 0 && single(g)));
            }
            attributes.add(o("attribute_id", s(g, "id"), "title", s(g, "title"), "input", s(g, "input"), "options", options));
        }
        for (JsonElement id : pr.getAsJsonArray("related")) {
            JsonObject rel = item(product(id.getAsString()));
            rel.addProperty("ratingScore", rating(product(id.getAsString())));
            related.add(rel);
        }
        r.addProperty("item_id", s(pr, "id"));
        r.addProperty("item_type", groups(pr).isEmpty() ? "simple" : "configurable");
        r.addProperty("qty", "" + stock(pr));
        r.addProperty("allow_add_to_cart", stock(pr) > 0 ? 1 : 0);
        r.addProperty("main_pic_url", image(pr));
        r.addProperty("short_description", s(pr, "desc"));
        r.addProperty("detail_description", s(pr, "html"));
        r.addProperty("rating_count", reviews(pr).size());
        r.add("item_imgs", imgs);
        r.add("attributes", attributes);
        r.add("related_items", related);
        return r;
    }

    List<JsonObject> reviews(JsonObject pr) {
        return reviews.computeIfAbsent(s(pr, "id"), k -> new ArrayList<>());
    }

    double rating(JsonObject pr) {
        double sum = 0;
        for (JsonObject r : reviews(pr)) sum += Double.parseDouble(s(r, "grade"));
        return reviews(pr).isEmpty() ? 0 : sum / reviews(pr).size();
    }

    JsonObject addReview(JsonObject pr) {
        Customer u = q("session").isEmpty() ? null : user();
        if (q("content").trim().isEmpty()) throw new Fail("Your review text is required.");
        String name = u == null ? "Guest" : s(u.user, "firstname") + " " + s(u.user, "lastname").charAt(0) + ".";
        reviews(pr).add(0, o("title", q("title"), "content", q("content"), "grade", fmt1(Double.parseDouble(q("rating"))),
                "customer_name", name, "date_add", now()));
        return o();
    }

    // ---- customers and addresses ----

    Customer user() {
        if (q("session").isEmpty()) throw new Fail("Please log in first.");
        Customer u = sessions.get(q("session"));
        if (u == null) throw new Fail("Your session has expired, please log in again.");
        return u;
    }

    Customer byEmail(String email) {
        for (Customer u : customers) if (s(u.user, "email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    JsonObject login() {
        Customer u = byEmail(q("uname"));
        if (u == null || !u.pwd.equals(q("pwd"))) throw new Fail("Authentication failed.");
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, u);
        for (Line l : guest.lines) put(u.cart, l.product, l.options, l.qty);
        if (u.cart.coupon == null) u.cart.coupon = guest.coupon;
        guest = new Cart();
        return o("sessionkey", key);
    }

    JsonObject register() {
        if (q("email").trim().isEmpty() || q("pwd").isEmpty()) throw new Fail("Email and password are required.");
        if (byEmail(q("email")) != null) throw new Fail("An account using this email address has already been registered.");
        Customer u = new Customer();
        u.user = o("id_customer", "" + nextId++, "firstname", q("firstname"), "lastname", q("lastname"), "email", q("email").trim(),
                "newsletter", q("newsletter").equals("1") ? "1" : "0");
        u.pwd = q("pwd");
        customers.add(u);
        return o("id_customer", s(u.user, "id_customer"));
    }

    JsonObject update(Customer u) {
        Customer other = byEmail(q("email"));
        if (other != null && other != u) throw new Fail("An account using this email address has already been registered.");
        for (String k : new String[] {"firstname", "lastname", "email", "newsletter"}) if (p.containsKey(k)) u.user.addProperty(k, q(k));
        if (!q("pwd").isEmpty()) u.pwd = q("pwd");
        return o();
    }

    /** An address from fields read by get; `state` may be a state id or name of the country. */
    JsonObject place(Customer u, Function<String, String> get) {
        JsonObject country = country(get.apply("country_id")), state = null;
        for (JsonObject st : list(country, "states"))
            if (s(st, "state_id").equals(get.apply("state")) || s(st, "state_name").equalsIgnoreCase(get.apply("state")) && state == null) state = st;
        JsonObject r = o("address_book_id", 0);
        for (String k : PLACE) r.addProperty(k, get.apply(k));
        r.add("country_id", country.get("country_id"));
        r.add("country", country.get("country_name"));
        r.add("country_name", country.get("country_name"));
        r.addProperty("state_id", state == null ? 0 : toInt(s(state, "state_id")));
        r.addProperty("state", state == null ? get.apply("state") : s(state, "state_name"));
        r.addProperty("email", s(u.user, "email"));
        return r;
    }

    int add(Customer u, JsonObject address) {
        address.addProperty("address_book_id", nextId++);
        u.addresses.add(address);
        return address.get("address_book_id").getAsInt();
    }

    JsonObject address(Customer u, String id) {
        for (JsonObject a : u.addresses) if (s(a, "address_book_id").equals(id.trim())) return a;
        throw new Fail("Address not found.");
    }

    JsonObject updateAddress(Customer u) {
        JsonObject a = address(u, q("address_book_id"));
        for (Map.Entry<String, JsonElement> e : place(u, this::q).entrySet()) if (!e.getKey().equals("address_book_id")) a.add(e.getKey(), e.getValue());
        return o();
    }

    JsonObject country(String id) {
        for (JsonObject c : list(data, "countries")) if (s(c, "country_id").equals(id)) return c;
        throw new Fail("Unknown country.");
    }

    JsonObject wishlist(Customer u) {
        JsonArray r = new JsonArray();
        for (String id : u.wishlist) {
            JsonObject pr = product(id);
            r.add(o("id_product", id, "name", s(pr, "name"), "quantity", "" + stock(pr), "price", money(finalPrice(pr)), "product_image", image(pr)));
        }
        return o("Wishlist_Product", r);
    }

    // ---- cart, checkout, orders ----

    Cart cart() {
        return q("session").isEmpty() ? guest : user().cart;
    }

    Line line(Cart c) {
        for (Line l : c.lines) if (l.id.equals(q("cart_item_id"))) return l;
        throw new Fail("This product is no longer in your cart.");
    }

    Line find(Cart c, JsonObject pr, TreeMap<String, TreeSet<String>> options) {
        for (Line l : c.lines) if (l.product == pr && l.options.equals(options)) return l;
        return null;
    }

    void put(Cart c, JsonObject pr, TreeMap<String, TreeSet<String>> options, int qty) {
        Line l = find(c, pr, options);
        if (l == null) {
            l = new Line();
            l.id = "" + nextId++;
            l.product = pr;
            l.options = options;
            c.lines.add(l);
        }
        l.qty += qty;
    }

    /** The options picked: `attributes` [{attribute_id,value}] or `skus` [{sku_id,value:"a,b"}]; defaults for the rest. */
    TreeMap<String, TreeSet<String>> options(JsonObject pr) {
        TreeMap<String, TreeSet<String>> r = new TreeMap<>();
        String json = q("attributes", "skus");
        for (JsonElement e : JsonParser.parseString(json.isEmpty() ? "[]" : json).getAsJsonArray()) {
            JsonObject x = e.getAsJsonObject();
            JsonObject g = group(pr, s(x, x.has("sku_id") ? "sku_id" : "attribute_id"));
            if (g == null) throw new Fail("This option does not exist for " + s(pr, "name") + ".");
            r.put(s(g, "id"), new TreeSet<>());
            if (x.has("value"))
                for (String v : s(x, "value").split(",")) {
                    if (value(g, v) == null) throw new Fail("This option value does not exist for " + s(pr, "name") + ".");
                    r.get(s(g, "id")).add(v);
                }
        }
        for (JsonObject g : groups(pr))
            if (single(g) && (!r.containsKey(s(g, "id")) || r.get(s(g, "id")).isEmpty()))
                r.put(s(g, "id"), new TreeSet<>(List.of(g.getAsJsonArray("values").get(0).getAsJsonArray().get(0).getAsString())));
        r.values().removeIf(Set::isEmpty);
        return r;
    }

    JsonObject addToCart(Cart c) {
        JsonObject pr = product(q("item_id"));
        int qty = Math.max(1, toInt(q("qty")));
        if (stock(pr) == 0) throw new Fail(s(pr, "name") + " is out of stock.");
        TreeMap<String, TreeSet<String>> options = options(pr);
        Line l = find(c, pr, options);
        enough(pr, (l == null ? 0 : l.qty) + qty);
        put(c, pr, options, qty);
        return cart(c);
    }

    JsonObject updateCart(Cart c) {
        Line l = line(c);
        int qty = toInt(q("qty"));
        enough(l.product, qty);
        if (qty < 1) c.lines.remove(l);
        l.qty = qty;
        return cart(c);
    }

    void enough(JsonObject pr, int qty) {
        if (qty > stock(pr)) throw new Fail("There are not enough products in stock (" + stock(pr) + " left).");
    }

    JsonArray coupon(Cart c) {
        JsonObject coupon = null;
        for (JsonObject k : list(data, "coupons")) if (s(k, "code").equalsIgnoreCase(q("coupon_code").trim())) coupon = k;
        if (coupon == null) throw new Fail("Invalid coupon code.");
        if (c.lines.isEmpty()) throw new Fail("Your shopping cart is empty.");
        if (coupon.has("min") && subtotal(c) < money(num(coupon, "min")))
            throw new Fail("The minimum amount to benefit from this coupon is " + s(cur, "currency_symbol") + fmt(money(num(coupon, "min"))) + ".");
        c.coupon = coupon;
        return a(o("message", "Coupon code apply sucessfully"));
    }

    double unit(Line l, boolean original) {
        double price = original ? num(l.product, "price") : finalPrice(l.product);
        for (Map.Entry<String, TreeSet<String>> e : l.options.entrySet())
            for (String v : e.getValue()) price += value(group(l.product, e.getKey()), v).get(2).getAsDouble();
        return price;
    }

    String attributes(Line l) {
        List<String> parts = new ArrayList<>();
        for (JsonObject g : groups(l.product)) {
            if (!l.options.containsKey(s(g, "id"))) continue;
            List<String> titles = new ArrayList<>();
            for (String v : l.options.get(s(g, "id"))) titles.add(value(g, v).get(1).getAsString());
            parts.add(s(g, "title") + ": " + String.join("/", titles));
        }
        return String.join(", ", parts);
    }

    JsonObject cartLine(Line l) {
        return o("cart_item_id", l.id, "cart_item_key", l.id, "item_id", s(l.product, "id"), "item_title", s(l.product, "name"),
                "display_attributes", attributes(l), "qty", l.qty, "item_price", money(unit(l, false)),
                "item_original_price", money(unit(l, true)), "currency", s(cur, "currency_code"), "thumbnail_pic_url", image(l.product));
    }

    JsonObject cart(Cart c) {
        JsonArray lines = new JsonArray();
        int count = 0;
        for (Line l : c.lines) {
            lines.add(cartLine(l));
            count += l.qty;
        }
        return o("cart_items_count", count, "cart_items", lines, "price_infos", c.lines.isEmpty() ? new JsonArray() : totals(c, null),
                "valid_to_checkout", !c.lines.isEmpty(), "messages", new JsonArray(), "payment_methods", new JsonArray());
    }

    double subtotal(Cart c) {
        double sum = 0;
        for (Line l : c.lines) sum += money(unit(l, false)) * l.qty;
        return round(sum);
    }

    JsonArray totals(Cart c, JsonObject method) {
        double sub = subtotal(c), discount = 0, shipping = method == null ? 0 : money(num(method, "price"));
        JsonArray r = a(total("subtotal", "Subtotal", sub));
        if (c.coupon != null) {
            discount = Math.min(sub, c.coupon.has("percent") ? round(sub * num(c.coupon, "percent") / 100) : money(num(c.coupon, "amount")));
            r.add(total("discount", "Coupon " + s(c.coupon, "code"), -discount));
        }
        if (method != null) r.add(total("shipping", "Shipping (" + s(method, "title") + ")", shipping));
        r.add(total("total", "Total", sub - discount + shipping));
        return r;
    }

    JsonObject total(String type, String title, double price) {
        return o("type", type, "title", title, "price", round(price), "currency", s(cur, "currency_code"));
    }

    JsonObject shippingMethod(String id) {
        List<JsonObject> methods = list(data, "shipping");
        for (JsonObject m : methods) if (s(m, "sm_id").equals(id == null ? s(methods.get(0), "sm_id") : id)) return m;
        throw new Fail("Please choose a valid shipping method.");
    }

    JsonObject payment(String name) {
        for (JsonObject m : list(data, "payments")) if (s(m, "name").equals(name) || s(m, "id_module").equals(name)) return m;
        throw new Fail("Please choose a payment method.");
    }

    JsonObject defaultAddress(Customer u, JsonObject chosen) {
        if (chosen != null) return chosen;
        if (!u.addresses.isEmpty()) return u.addresses.get(0);
        JsonObject blank = o("address_book_id", 0, "country_id", 0, "state_id", 0);
        for (String k : new String[] {"country", "country_name", "state", "email"}) blank.addProperty(k, "");
        for (String k : PLACE) blank.addProperty(k, "");
        return blank;
    }

    JsonObject checkout(Customer u) {
        if (u.cart.lines.isEmpty()) throw new Fail("Your shopping cart is empty.");
        JsonObject method = shippingMethod(u.shippingMethod);
        JsonArray methods = new JsonArray(), lines = new JsonArray();
        for (JsonObject m : list(data, "shipping")) {
            JsonObject x = m.deepCopy();
            x.addProperty("price", money(num(m, "price")));
            x.addProperty("currency", s(cur, "currency_code"));
            methods.add(x);
        }
        for (Line l : u.cart.lines) lines.add(cartLine(l));
        return o("billing_address", defaultAddress(u, u.billing), "shipping_address", defaultAddress(u, u.shipping),
                "review_orders", a(o("selected_shipping_method_id", s(method, "sm_id"), "selected_shipping_method_name", s(method, "title"),
                        "shipping_methods", methods, "cart_items", lines)),
                "payment_methods", pick(list(data, "payments"), "id_module", "name"), "price_infos", totals(u.cart, method));
    }

    JsonObject checkoutAddresses(Customer u) {
        if (!q("billing_address_book_id").isEmpty()) u.billing = address(u, q("billing_address_book_id"));
        if (!q("shipping_address_book_id").isEmpty()) u.shipping = address(u, q("shipping_address_book_id"));
        for (String k : new String[] {"billing_address", "shipping_address"})
            if (!q(k).isEmpty()) {
                JsonObject x = JsonParser.parseString(q(k)).getAsJsonObject(), a = place(u, f -> s(x, f));
                add(u, a);
                if (k.startsWith("billing")) u.billing = a;
                else u.shipping = a;
            }
        return checkout(u);
    }

    JsonObject order(Customer u, JsonObject payment) {
        JsonObject ck = checkout(u);
        if (s(ck.getAsJsonObject("billing_address"), "firstname").isEmpty() || s(ck.getAsJsonObject("shipping_address"), "firstname").isEmpty())
            throw new Fail("Please add a billing and a delivery address.");
        for (Line l : u.cart.lines) if (l.qty > stock(l.product)) throw new Fail("There are not enough products in stock for " + s(l.product, "name") + ".");
        JsonArray items = new JsonArray();
        for (Line l : u.cart.lines) {
            l.product.addProperty("qty", stock(l.product) - l.qty);
            JsonArray skus = new JsonArray();
            for (Map.Entry<String, TreeSet<String>> e : l.options.entrySet())
                for (String v : e.getValue()) skus.add(o("sku_id", Integer.parseInt(e.getKey()), "value", v));
            items.add(o("order_item_id", "" + (items.size() + 1), "order_item_key", l.id, "item_id", s(l.product, "id"), "item_title", s(l.product, "name"),
                    "display_attributes", attributes(l), "qty", l.qty, "price", money(unit(l, false)), "final_price", round(money(unit(l, false)) * l.qty),
                    "thumbnail_pic_url", image(l.product), "skus", skus.toString()));
        }
        String id = "" + nextId++, now = now();
        JsonObject review = ck.getAsJsonArray("review_orders").get(0).getAsJsonObject();
        u.orders.add(0, o("order_id", id, "display_id", id, "order_date", now, "currency", s(cur, "currency_symbol"),
                "last_status_id", s(payment, "status_id"),
                "order_status", a(o("status_id", s(payment, "status_id"), "status_name", s(payment, "status"), "date_added", now)),
                "order_items", items, "billing_address", ck.get("billing_address").deepCopy(), "shipping_address", ck.get("shipping_address").deepCopy(),
                "shipping_method", o("title", s(review, "selected_shipping_method_name")), "payment_method", o("title", s(payment, "name")), "comment", q("comment"),
                "price_infos", ck.get("price_infos")));
        u.cart = new Cart();
        u.billing = u.shipping = null;
        u.shippingMethod = null;
        return o("order_id", id, "display_id", id);
    }

    // ---- products ----

    JsonObject product(String id) {
        JsonObject pr = products.get(id.trim());
        if (pr == null) throw new Fail("This product does not exist.");
        return pr;
    }

    JsonObject category(String id) {
        JsonObject c = categories.get(id.trim());
        if (c == null) throw new Fail("This category does not exist.");
        return c;
    }

    double finalPrice(JsonObject pr) {
        return pr.has("special") ? num(pr, "special") : num(pr, "price");
    }

    int stock(JsonObject pr) {
        return pr.get("qty").getAsInt();
    }

    String image(JsonObject pr) {
        return pr.getAsJsonArray("imgs").get(0).getAsString();
    }

    List<JsonObject> groups(JsonObject pr) {
        return pr.has("opts") ? list(pr, "opts") : new ArrayList<>();
    }

    JsonObject group(JsonObject pr, String id) {
        for (JsonObject g : groups(pr)) if (s(g, "id").equals(id)) return g;
        return null;
    }

    /** An option value [id, title, surcharge] of a group. */
    JsonArray value(JsonObject g, String id) {
        for (JsonElement v : g.getAsJsonArray("values")) if (v.getAsJsonArray().get(0).getAsString().equals(id.trim())) return v.getAsJsonArray();
        return null;
    }

    boolean single(JsonObject g) {
        return s(g, "input").equals("select") || s(g, "input").equals("radio");
    }

    // ---- helpers ----

    String q(String... keys) {
        for (String k : keys) if (p.containsKey(k) && !p.get(k).isEmpty()) return p.get(k);
        return "";
    }

    /** A price of the catalog (USD) in the currency asked for. */
    double money(double base) {
        return round(base * num(cur, "rate"));
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String fmt(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static String fmt1(double v) {
        return String.format(Locale.US, "%.1f", v);
    }

    static int toInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String s(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    static double num(JsonObject o, String key) {
        return o.get(key).getAsDouble();
    }

    static List<JsonObject> list(JsonObject o, String key) {
        return list(o.getAsJsonArray(key));
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : a) r.add(e.getAsJsonObject());
        return r;
    }

    static JsonArray pick(List<JsonObject> l, String... keys) {
        JsonArray r = new JsonArray();
        for (JsonObject x : l) {
            JsonObject y = new JsonObject();
            for (String k : keys) y.add(k, x.get(k));
            r.add(y);
        }
        return r;
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        return new JsonPrimitive((Boolean) v);
    }

    static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) r.add((String) kv[i], json(kv[i + 1]));
        return r;
    }

    static JsonArray a(Object... items) {
        JsonArray r = new JsonArray();
        for (Object x : items) r.add(json(x));
        return r;
    }
}
