/*
 * Stand-in for the shop's server (see ShopServer): the catalogue, customers, carts, orders and the
 * rest, seeded from stubs/server/data.json and kept in memory. Each route answers from this state,
 * in the JSON shapes the app reads. What it can't really do (send an SMS) it prints instead.
 */
package shopserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop {

    public static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final File dir;
    private final JSONObject data;
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private final List<JSONObject> customers = new ArrayList<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final Map<String, JSONArray> reviews = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final Random random = new Random();
    private int nextId = 100;

    public Shop(File dir) throws Exception {
        this.dir = dir;
        data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
        JSONArray list = data.getJSONArray("products");
        for (int i = 0; i < list.length(); i++)
            products.put(list.getJSONObject(i).getString("product_id"), list.getJSONObject(i));
        JSONArray seed = data.getJSONArray("customers");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject c = seed.getJSONObject(i);
            c.put("username", c.getString("telephone")).put("cart", new JSONArray()).put("wishlist", new JSONArray());
            JSONArray addresses = c.getJSONArray("addresses");
            c.put("addresses", new JSONArray());
            for (int j = 0; j < addresses.length(); j++)
                saveAddress(c, addresses.getJSONObject(j));
            JSONArray transactions = c.getJSONArray("transactions");
            for (int j = 0; j < transactions.length(); j++)
                transactions.getJSONObject(j).put("customer_transaction_id", String.valueOf(nextId++));
            customers.add(c);
        }
    }

    public synchronized Reply answer(String path, Map<String, String> p) throws Exception {
        if (path.endsWith("/api/License.php"))
            return new Reply(403, "text/plain", "licence refused".getBytes(StandardCharsets.UTF_8));
        if (path.endsWith("/SendVerificationSMS.php"))
            return json(sendVerificationSms(p.getOrDefault("PhoneNumber", "")));
        if (!path.endsWith("/index.php"))
            return new Reply(404, "text/plain", new byte[0]);
        String route = p.getOrDefault("route", "");
        switch (route) {
            case "product/getproductimage": return image(p.get("url"));
            case "page/gethtml": return html("<div style='background:#" + p.get("bgcolor") + "'>" + data.getJSONObject("html").optString(p.get("htmlcode")) + "</div>");
            case "customer/loginforcheckout": return html(payOrder(b64(p.get("au"))));
            default: return json(route(route, p));
        }
    }

    private Object route(String route, Map<String, String> p) throws JSONException {
        switch (route) {
            case "page/getmainpage": return mainPage();
            case "page/getcontactinfo": return data.getJSONObject("contact");
            case "alarm/getnotifyinfo": return new JSONObject().put("info", data.getJSONObject("notification"));
            case "product/getallproduct": return page(filter(inCategory(p.get("cat")), p.getOrDefault("filter", "")), p.get("sort"), p);
            case "product/searchproductbykeyword":
            case "product/searchproduct": return page(search(b64(p.get("query"))), null, p);
            case "product/getallproductbymodule": return page(module(p.getOrDefault("module", "")), null, p);
            case "product/getproductdetail": return detail(products.get(p.get("productid")));
            case "product/getproductattribute": return attributes(p.getOrDefault("productid", ""));
            case "product/getproductoption": return products.containsKey(p.get("productid")) ? products.get(p.get("productid")).getJSONArray("options") : new JSONArray();
            case "product/getfiltergroupandfilterofcategory": return Objects.requireNonNullElse(data.getJSONObject("filter_groups").optJSONArray(p.getOrDefault("category_id", "")), new JSONArray());
            case "customer/login": return login(p.get("email"), p.get("password"));
            case "customer/signup": return signUp(lenient(p.get("data")));
            case "customer/forgotten": return forgotten(p.getOrDefault("telephone", ""));
            case "customer/getcustomeraddresses": return addresses(customer(p.get("cid")), p.get("type"), lenient(p.get("data")));
            case "productwishlist/getcustomerwishlist": return wishList(customer(p.get("customer_id")), p.get("type"), lenient(p.get("data")));
            case "productreview/getproductreviews": return reviews(p.getOrDefault("product_id", ""), lenient(p.get("data")));
            case "customer/updatecarts": return updateCart(customer(p.get("cid")), b64(p.get("carts")));
            case "customer/getcheckoutpreparingmethods": return prepare(customer(p.get("cid")), null, p);
            case "customer/getcheckoutpreparingmethodsforguest": return prepare(null, cartLines(b64(p.get("carts"))), p);
            case "customer/addneworder": return placeOrder(customer(p.get("cid")), null, p);
            case "customer/addneworderforguest": return placeOrder(null, cartLines(b64(p.get("carts"))), p);
            case "product/getallorders": return customerOrders(p.get("customer_id"));
            case "customer/getAllTransactions": return transactions(customer(p.get("customer_id")));
            default: return new JSONObject().put("success", "0").put("message", "unknown route " + route);
        }
    }

    // region catalogue

    private JSONObject mainPage() throws JSONException {
        JSONArray modules = new JSONArray();
        JSONArray defined = data.getJSONArray("modules");
        for (int i = 0; i < defined.length(); i++) {
            JSONObject m = new JSONObject(defined.getJSONObject(i).toString());
            List<JSONObject> list = module(m.getString("name"));
            m.put("list", items(list.subList(0, Math.min(list.size(), m.getInt("count")))));
            modules.put(m);
        }
        JSONArray subCategories = new JSONArray();
        JSONArray cats = data.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++)
            if (!cats.getJSONObject(i).getString("parent_id").equals("0"))
                subCategories.put(cats.getJSONObject(i));
        return new JSONObject().put("banners", data.getJSONArray("banners")).put("modules", modules)
                .put("CatsModule", new JSONArray().put(new JSONObject(data.getJSONObject("cats_module").toString()).put("list", subCategories)))
                .put("cats", cats).put("colors", data.getJSONObject("colors")).put("splashimage", data.getString("splashimage"))
                .put("sendtofriends", data.getString("sendtofriends")).put("sendtofriends_desc", data.getString("sendtofriends_desc"));
    }

    private List<JSONObject> module(String name) throws JSONException {
        if (name.startsWith("category."))
            return inCategory(name.substring("category.".length()));
        List<JSONObject> list = new ArrayList<>(products.values());
        switch (name) {
            case "special": list.removeIf(x -> x.optString("special").isEmpty()); return list;
            case "mostorder": list.sort(Comparator.comparingInt((JSONObject x) -> x.optInt("sold")).reversed()); return list;
            case "mostview": list.sort(Comparator.comparingInt((JSONObject x) -> x.optInt("viewed")).reversed()); return list;
            case "recently": list.sort(Comparator.comparing((JSONObject x) -> x.optString("date_added")).reversed()); return list;
            default: return new ArrayList<>();
        }
    }

    private List<JSONObject> inCategory(String categoryId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject x : products.values())
            if (x.getJSONArray("categories").toString().contains("\"" + categoryId + "\""))
                list.add(x);
        return list;
    }

    /** Filter ids: a product shows when it has any of them; "0" keeps only products in stock. */
    private List<JSONObject> filter(List<JSONObject> list, String filter) throws JSONException {
        List<String> ids = new ArrayList<>(List.of(filter.split(",")));
        boolean inStockOnly = ids.removeIf(id -> id.equals("0"));
        ids.removeIf(String::isEmpty);
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject x : list) {
            boolean matches = ids.isEmpty();
            for (String id : ids)
                matches |= x.getJSONArray("filters").toString().contains("\"" + id + "\"");
            if (matches && (!inStockOnly || x.getInt("quantity") > 0))
                result.add(x);
        }
        return result;
    }

    private List<JSONObject> search(String words) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject x : products.values()) {
            boolean all = !words.trim().isEmpty();
            for (String word : words.trim().split("\\s+"))
                all &= (x.getString("name") + " " + x.getString("model") + " " + x.getString("description")).toLowerCase().contains(word.toLowerCase());
            if (all)
                list.add(x);
        }
        return list;
    }

    private JSONArray page(List<JSONObject> list, String sort, Map<String, String> p) throws JSONException {
        if (sort != null && sort.contains("-")) {
            String key = sort.substring(0, sort.indexOf('-'));
            Comparator<JSONObject> order;
            if (key.equals("price") || key.equals("points"))
                order = Comparator.comparingDouble(x -> key.equals("price") ? unitPrice(x) : x.optInt("points"));
            else
                order = Comparator.comparing(x -> x.optString(key));
            list.sort(sort.endsWith("DESC") ? order.reversed() : order);
        }
        int from = Integer.parseInt(p.getOrDefault("from", "0"));
        int limit = Integer.parseInt(p.getOrDefault("limit", "30"));
        return items(list.subList(Math.min(from, list.size()), Math.min(from + limit, list.size())));
    }

    private JSONArray items(List<JSONObject> list) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject x : list)
            items.put(item(x));
        return items;
    }

    private JSONObject item(JSONObject x) throws JSONException {
        return new JSONObject().put("product_id", x.getString("product_id")).put("name", x.getString("name"))
                .put("image", x.getJSONArray("images").getString(0)).put("price", x.getString("price"))
                .put("pricewithdiscount", x.getString("special")).put("quantity", String.valueOf(x.getInt("quantity")))
                .put("minimum", String.valueOf(x.getInt("minimum"))).put("maximum", String.valueOf(x.getInt("maximum")))
                .put("step", String.valueOf(x.getInt("step")));
    }

    private JSONObject detail(JSONObject x) throws JSONException {
        if (x == null)
            return new JSONObject().put("success", "0").put("message", "کالا یافت نشد");
        x.put("viewed", x.optInt("viewed") + 1);
        JSONObject info = item(x).put("description", x.getString("description")).put("model", x.getString("model"))
                .put("optionexist", x.getJSONArray("options").length() > 0 ? "1" : "0").put("UnitText", x.getString("unit"))
                .put("stock_status", x.optString("stock_status", "موجود"))
                .put("producturl", "https://localhost:8443/index.php?route=product/product&product_id=" + x.getString("product_id"));
        JSONArray images = new JSONArray();
        for (int i = 0; i < x.getJSONArray("images").length(); i++)
            images.put(new JSONObject().put("image", x.getJSONArray("images").getString(i)));
        List<JSONObject> related = new ArrayList<>();
        for (int i = 0; i < x.getJSONArray("related").length(); i++)
            related.add(products.get(x.getJSONArray("related").getString(i)));
        JSONObject answer = new JSONObject().put("info", info).put("images", images)
                .put("optionlist", x.getJSONArray("options")).put("related", items(related));
        if (x.has("timer"))
            answer.put("timer", String.valueOf(x.getInt("timer")));
        return answer;
    }

    private JSONArray attributes(String ids) throws JSONException {
        JSONArray answer = new JSONArray();
        for (String id : ids.split(",")) {
            JSONObject x = products.get(id);
            if (x == null)
                continue;
            JSONArray list = new JSONArray();
            JSONArray attributes = x.getJSONArray("attributes");
            for (int i = 0; i < attributes.length(); i++) {
                JSONObject a = attributes.getJSONObject(i);
                list.put(new JSONObject().put("attribute_id", a.getString("id")).put("attribute_group_id", a.getString("group_id"))
                        .put("group_name", a.getString("group")).put("name", a.getString("name")).put("text", a.getString("text")));
            }
            answer.put(new JSONObject().put("product_id", id).put("list", list));
        }
        return answer;
    }

    private JSONObject reviews(String productId, JSONObject review) throws JSONException {
        JSONArray list = reviews.computeIfAbsent(productId, k -> new JSONArray());
        String message = "";
        if (review != null) {
            if (review.optString("author").trim().isEmpty() || review.optString("text").trim().isEmpty())
                return new JSONObject().put("success", "0").put("message", "نام و متن نظر لازم است").put("list", list);
            list.put(new JSONObject().put("review_id", String.valueOf(nextId++)).put("product_id", productId)
                    .put("customer_id", review.optString("customer_id")).put("author", review.getString("author"))
                    .put("text", review.getString("text")).put("rating", review.optString("rating", "0"))
                    .put("persiandate", persianDate(LocalDate.now())));
            message = "نظر شما ثبت شد";
        }
        return new JSONObject().put("success", "1").put("message", message).put("list", list);
    }

    private Reply image(String url) throws Exception {
        String path = b64(url);
        File file = new File(new File(dir, "images"), path.substring(path.lastIndexOf('/') + 1));
        if (path.isEmpty() || !file.isFile())
            return new Reply(404, "text/plain", new byte[0]);
        // Not image/png: the JVM's URL.getContent() hands that back as an image source, not the stream.
        return new Reply(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    // endregion

    // region customers

    private JSONObject customer(String id) throws JSONException {
        for (JSONObject c : customers)
            if (c.getString("customer_id").equals(id))
                return c;
        return null;
    }

    private JSONObject customerAnswer(JSONObject c, String message) throws JSONException {
        int credit = 0;
        JSONArray transactions = c.getJSONArray("transactions");
        for (int i = 0; i < transactions.length(); i++)
            credit += (int) Double.parseDouble(transactions.getJSONObject(i).getString("amount"));
        JSONObject info = new JSONObject();
        for (String key : new String[]{"customer_id", "customer_group_id", "firstname", "lastname", "email", "telephone"})
            info.put(key, c.getString(key));
        info.put("credit", String.valueOf(credit)).put("username", c.getString("username"));
        return new JSONObject().put("info", info).put("cart", c.getJSONArray("cart")).put("message", message);
    }

    private JSONObject login(String login, String password) throws JSONException {
        for (JSONObject c : customers)
            if ((c.getString("email").equals(login) && !login.isEmpty() || c.getString("telephone").equals(login))
                    && c.getString("password").equals(password))
                return customerAnswer(c, "");
        return new JSONObject().put("message", "نام کاربری یا رمز عبور اشتباه است");
    }

    private JSONObject sendVerificationSms(String phone) throws JSONException {
        String code = String.valueOf(10000 + random.nextInt(90000));
        smsCodes.put(phone, code);
        System.out.println("[sms] to " + phone + ": verification code " + code);
        return new JSONObject().put("success", "1");
    }

    private JSONObject signUp(JSONObject form) throws JSONException {
        String phone = form == null ? "" : form.optString("telephone");
        JSONObject answer = new JSONObject().put("success", "0");
        if (phone.isEmpty() || form.optString("password").isEmpty())
            return answer.put("message", "شماره موبایل و رمز عبور لازم است");
        if (!form.optString("address_2").equals(smsCodes.get(phone)))
            return answer.put("message", "کد تأیید اشتباه است");
        for (JSONObject c : customers)
            if (c.getString("telephone").equals(phone))
                return answer.put("message", "این شماره قبلاً ثبت شده است");
        smsCodes.remove(phone);
        customers.add(new JSONObject().put("customer_id", String.valueOf(nextId++)).put("customer_group_id", "1")
                .put("firstname", "کاربر").put("lastname", "").put("email", form.optString("email")).put("telephone", phone)
                .put("username", phone).put("password", form.getString("password")).put("cart", new JSONArray())
                .put("wishlist", new JSONArray()).put("addresses", new JSONArray()).put("transactions", new JSONArray()));
        return answer.put("success", "1").put("message", "ثبت‌نام انجام شد");
    }

    private JSONObject forgotten(String phone) throws JSONException {
        for (JSONObject c : customers)
            if (c.getString("telephone").equals(phone)) {
                String password = String.valueOf(100000 + random.nextInt(900000));
                c.put("password", password);
                System.out.println("[sms] to " + phone + ": new password " + password);
                return new JSONObject().put("success", "1");
            }
        return new JSONObject().put("success", "0");
    }

    private JSONObject addresses(JSONObject c, String type, JSONObject form) throws JSONException {
        JSONObject answer = new JSONObject().put("success", "1").put("message", "");
        if (c == null)
            return answer.put("success", "0").put("message", "مشتری یافت نشد").put("list", new JSONArray());
        JSONArray book = c.getJSONArray("addresses");
        if ("remove".equals(type) && form != null) {
            for (int i = 0; i < book.length(); i++)
                if (book.getJSONObject(i).getString("address_id").equals(form.optString("address_id")))
                    book.remove(i);
            answer.put("message", "آدرس حذف شد");
        } else if (("add".equals(type) || "edit".equals(type)) && form != null) {
            if (form.optString("firstname").trim().isEmpty() || form.optString("address_1").trim().isEmpty())
                return answer.put("success", "0").put("message", "نام و آدرس لازم است").put("list", book);
            saveAddress(c, form);
            if (c.getString("firstname").equals("کاربر"))
                c.put("firstname", form.getString("firstname")).put("lastname", form.optString("lastname"));
            answer.put("message", "آدرس ذخیره شد");
        }
        return answer.put("list", c.getJSONArray("addresses"));
    }

    /** Adds or edits an address; the default one is kept first. */
    private void saveAddress(JSONObject c, JSONObject form) throws JSONException {
        JSONArray book = c.getJSONArray("addresses");
        String id = form.optString("address_id");
        JSONObject a = null;
        for (int i = 0; i < book.length(); i++)
            if (book.getJSONObject(i).getString("address_id").equals(id))
                a = book.getJSONObject(i);
        if (a == null) {
            a = new JSONObject().put("address_id", String.valueOf(nextId++)).put("customer_id", c.getString("customer_id"))
                    .put("company", "").put("address_2", "").put("postcode", "").put("country_id", "0").put("zone_id", "0");
            book.put(a);
        }
        String city = form.optString("city");
        a.put("firstname", form.optString("firstname")).put("lastname", form.optString("lastname"))
                .put("address_1", form.optString("address_1")).put("city", city).put("isdefault", form.optString("isdefault", "0"))
                .put("fulladdress", city + "، " + form.optString("address_1") + " (" + form.optString("firstname") + " " + form.optString("lastname") + ")")
                .put("City_id", Math.max(0, indexOf(data.getJSONArray("cities"), city)));
        List<JSONObject> sorted = new ArrayList<>();
        for (int i = 0; i < book.length(); i++) {
            JSONObject other = book.getJSONObject(i);
            if (a.getString("isdefault").equals("1") && other != a)
                other.put("isdefault", "0");
            if (other.getString("isdefault").equals("1"))
                sorted.add(0, other);
            else
                sorted.add(other);
        }
        c.put("addresses", new JSONArray(sorted));
    }

    private static int indexOf(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++)
            if (array.getString(i).equals(value))
                return i;
        return -1;
    }

    private JSONObject wishList(JSONObject c, String type, JSONObject form) throws JSONException {
        if (c == null && form != null)
            c = customer(form.optString("customer_id"));
        if (c == null)
            return new JSONObject().put("success", "0").put("message", "مشتری یافت نشد").put("list", new JSONArray());
        JSONArray ids = c.getJSONArray("wishlist");
        String productId = form == null ? "" : form.optString("product_id");
        int at = indexOf(ids, productId);
        String message = "";
        if ("add".equals(type) && products.containsKey(productId) && at < 0) {
            ids.put(productId);
            message = "به علاقه‌مندی‌ها افزوده شد";
        } else if ("remove".equals(type) && at >= 0) {
            ids.remove(at);
            message = "از علاقه‌مندی‌ها حذف شد";
        }
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++)
            list.add(products.get(ids.getString(i)));
        return new JSONObject().put("success", "1").put("message", message).put("list", items(list));
    }

    private JSONArray transactions(JSONObject c) throws JSONException {
        JSONArray answer = new JSONArray();
        if (c == null)
            return answer;
        JSONArray transactions = c.getJSONArray("transactions");
        for (int i = 0; i < transactions.length(); i++) {
            JSONObject t = transactions.getJSONObject(i);
            answer.put(new JSONObject().put("customer_transaction_id", t.getString("customer_transaction_id"))
                    .put("order_id", t.optString("order_id", "0")).put("customer_id", c.getString("customer_id"))
                    .put("description", t.getString("description")).put("amount", t.getString("amount"))
                    .put("date_added", persianDate(LocalDate.parse(t.getString("date_added")))).put("tf_id", ""));
        }
        return answer;
    }

    // endregion

    // region cart, checkout and orders

    private double unitPrice(JSONObject x) {
        return Double.parseDouble(x.optString("special").isEmpty() ? x.optString("price") : x.optString("special"));
    }

    /** Cart lines as the app sends them, priced from the catalogue with their option surcharges. */
    private JSONArray cartLines(String cartJson) throws JSONException {
        JSONArray sent = cartJson.trim().isEmpty() ? new JSONArray() : new JSONArray(cartJson);
        JSONArray lines = new JSONArray();
        for (int i = 0; i < sent.length(); i++) {
            JSONObject s = sent.getJSONObject(i);
            JSONObject x = products.get(s.getString("product_id"));
            if (x == null)
                continue;
            double price = unitPrice(x);
            List<String> described = new ArrayList<>();
            JSONObject chosen = s.optString("option").trim().isEmpty() ? new JSONObject() : new JSONObject(s.getString("option"));
            JSONArray options = x.getJSONArray("options");
            for (int o = 0; o < options.length(); o++) {
                JSONObject option = options.getJSONObject(o);
                Object value = chosen.opt(option.getString("product_option_id"));
                if (value == null)
                    continue;
                List<String> names = new ArrayList<>();
                JSONArray values = option.getJSONArray("product_option_value");
                for (int v = 0; v < values.length(); v++) {
                    JSONObject ov = values.getJSONObject(v);
                    String id = ov.getString("product_option_value_id");
                    if (value.toString().equals(id) || value instanceof JSONArray && indexOf((JSONArray) value, id) >= 0) {
                        names.add(ov.getString("name"));
                        if (!ov.getString("price").equals("false"))
                            price += (ov.getString("price_prefix").equals("-") ? -1 : 1) * Double.parseDouble(ov.getString("price"));
                    }
                }
                described.add(option.getString("name") + ":" + (values.length() == 0 ? value.toString() : String.join(" و ", names)));
            }
            int count = s.optInt("count", s.optInt("quantity", 1));
            lines.put(new JSONObject().put("product_id", x.getString("product_id")).put("option", s.optString("option"))
                    .put("optionDesc", String.join(",", described))
                    .put("count", String.valueOf(count)).put("quantity", String.valueOf(count)).put("recurring_id", s.optString("recurring_id"))
                    .put("minimum", String.valueOf(x.getInt("minimum"))).put("maximum", String.valueOf(x.getInt("maximum")))
                    .put("step", String.valueOf(x.getInt("step"))).put("image", x.getJSONArray("images").getString(0))
                    .put("name", x.getString("name")).put("price", String.valueOf((long) price)));
        }
        return lines;
    }

    private JSONObject updateCart(JSONObject c, String cartJson) throws JSONException {
        if (c == null)
            return new JSONObject().put("message", "مشتری یافت نشد");
        c.put("cart", cartLines(cartJson));
        return customerAnswer(c, "سبد خرید ذخیره شد");
    }

    /** The order's products and totals, or the reason it can't be priced. */
    private Object price(JSONArray lines, String shippingKey, Map<String, String> p) throws JSONException {
        if (lines.length() == 0)
            return "سبد خرید خالی است";
        JSONArray rows = new JSONArray();
        long subTotal = 0;
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            long total = Long.parseLong(l.getString("price")) * Long.parseLong(l.getString("count"));
            subTotal += total;
            rows.put(new JSONObject().put("name", l.getString("name") + (l.getString("optionDesc").isEmpty() ? "" : " (" + l.getString("optionDesc") + ")"))
                    .put("quantity", l.getString("count")).put("total", String.valueOf(total)));
        }
        JSONArray totals = new JSONArray().put(new JSONObject().put("title", "جمع جزء").put("value", String.valueOf(subTotal)));
        long total = subTotal;
        JSONArray shipping = data.getJSONArray("shipping");
        for (int i = 0; i < shipping.length(); i++)
            if (shipping.getJSONObject(i).getString("key").equals(shippingKey)) {
                total += shipping.getJSONObject(i).getLong("cost");
                totals.put(new JSONObject().put("title", shipping.getJSONObject(i).getString("value")).put("value", String.valueOf(shipping.getJSONObject(i).getLong("cost"))));
            }
        String coupon = p.getOrDefault("coupon", "").trim(), voucher = p.getOrDefault("voucher", "").trim();
        if (!coupon.isEmpty()) {
            JSONObject c = data.getJSONObject("coupons").optJSONObject(coupon);
            if (c == null)
                return "کد تخفیف معتبر نیست";
            long off = subTotal * c.getInt("percent") / 100;
            total -= off;
            totals.put(new JSONObject().put("title", c.getString("title")).put("value", String.valueOf(-off)));
        }
        if (!voucher.isEmpty()) {
            JSONObject v = data.getJSONObject("vouchers").optJSONObject(voucher);
            if (v == null)
                return "کارت هدیه معتبر نیست";
            long off = Math.min(total, v.getLong("amount"));
            total -= off;
            totals.put(new JSONObject().put("title", v.getString("title")).put("value", String.valueOf(-off)));
        }
        totals.put(new JSONObject().put("title", "جمع کل").put("value", String.valueOf(total)));
        return new JSONObject().put("order_id", "").put("total", String.valueOf(total)).put("products", rows).put("totals", totals).put("histories", new JSONArray());
    }

    private String addressError(JSONObject c, Map<String, String> p) throws JSONException {
        if (c == null)
            return "مشتری یافت نشد";
        for (String key : new String[]{"said", "paid"}) {
            boolean found = false;
            for (int i = 0; i < c.getJSONArray("addresses").length(); i++)
                found |= c.getJSONArray("addresses").getJSONObject(i).getString("address_id").equals(p.get(key));
            if (!found)
                return "آدرس انتخاب نشده است";
        }
        return null;
    }

    /** A guest's order is delivered to the address it sends: both must be whole JSON objects. */
    private static String guestAddressError(Map<String, String> p) {
        return lenient(b64(p.get("shaddress"))) == null || lenient(b64(p.get("paddress"))) == null ? "آدرس نامعتبر است" : null;
    }

    private JSONObject prepare(JSONObject c, JSONArray guestLines, Map<String, String> p) throws JSONException {
        JSONArray shipping = data.getJSONArray("shipping");
        JSONObject answer = new JSONObject().put("success", "0").put("ShippingCost", String.valueOf(shipping.getJSONObject(0).getLong("cost")));
        String error = guestLines == null ? addressError(c, p) : guestAddressError(p);
        Object priced = error != null ? error : price(guestLines == null ? c.getJSONArray("cart") : guestLines, shipping.getJSONObject(0).getString("key"), p);
        if (priced instanceof String)
            return answer.put("message", priced);
        return answer.put("success", "1").put("message", "").put("shippingmethods", keyValues(shipping))
                .put("paymentmethods", keyValues(data.getJSONArray("payment"))).put("products", priced);
    }

    private static JSONArray keyValues(JSONArray methods) throws JSONException {
        JSONArray answer = new JSONArray();
        for (int i = 0; i < methods.length(); i++)
            answer.put(new JSONObject().put("key", methods.getJSONObject(i).getString("key")).put("value", methods.getJSONObject(i).getString("value")));
        return answer;
    }

    private JSONObject placeOrder(JSONObject c, JSONArray guestLines, Map<String, String> p) throws JSONException {
        JSONObject answer = new JSONObject().put("success", "0").put("orderid", "");
        String error = guestLines == null ? addressError(c, p) : guestAddressError(p);
        if (error == null && data.getJSONArray("shipping").length() > 0 && indexOfKey(data.getJSONArray("shipping"), p.get("smethod")) < 0)
            error = "روش ارسال انتخاب نشده است";
        if (error == null && indexOfKey(data.getJSONArray("payment"), p.get("pmethod")) < 0)
            error = "روش پرداخت انتخاب نشده است";
        Object priced = error != null ? error : price(guestLines == null ? c.getJSONArray("cart") : guestLines, p.get("smethod"), p);
        if (priced instanceof String)
            return answer.put("message", priced);
        JSONObject order = (JSONObject) priced;
        String status = p.get("pmethod").equals("cod") ? "در انتظار بررسی" : "در انتظار پرداخت";
        String today = persianDate(LocalDate.now());
        order.put("order_id", String.valueOf(1000 + orders.size() + 1)).put("customer_id", c == null ? "" : c.getString("customer_id"))
                .put("date_added", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
                .put("persian_date_added", today).put("status", status)
                .put("delivery_date", persianDate(LocalDate.now().plusDays(2))).put("delivery_time", "۱۰ تا ۱۴")
                .put("payment_code", p.get("pmethod")).put("comment", p.getOrDefault("comment", ""));
        order.getJSONArray("histories").put(history(status, p.getOrDefault("comment", "")));
        orders.add(order);
        if (c != null)
            c.put("cart", new JSONArray());
        return answer.put("success", "1").put("message", "سفارش شما ثبت شد").put("orderid", order.getString("order_id"));
    }

    private static int indexOfKey(JSONArray methods, String key) throws JSONException {
        for (int i = 0; i < methods.length(); i++)
            if (methods.getJSONObject(i).getString("key").equals(key))
                return i;
        return -1;
    }

    private JSONObject history(String status, String comment) throws JSONException {
        return new JSONObject().put("date_added", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
                .put("status", status).put("comment", comment).put("notify", "0").put("persian_date_added", persianDate(LocalDate.now()));
    }

    private JSONArray customerOrders(String customerId) throws JSONException {
        JSONArray answer = new JSONArray();
        for (int i = orders.size() - 1; i >= 0; i--)
            if (!orders.get(i).getString("customer_id").isEmpty() && orders.get(i).getString("customer_id").equals(customerId))
                answer.put(orders.get(i));
        return answer;
    }

    /** The payment hand-off page: logs the customer in and takes the payment of the order. */
    private String payOrder(String au) throws JSONException {
        JSONObject form = lenient(au);
        if (form == null)
            return "<p>درخواست نامعتبر است</p>";
        for (JSONObject order : orders)
            if (order.getString("order_id").equals(form.optString("orderid"))) {
                JSONObject c = customer(order.getString("customer_id"));
                if (c != null && !(form.optString("username").equals(c.getString("email")) && form.optString("password").equals(c.getString("password"))))
                    return "<p>ورود ناموفق بود</p>";
                order.put("status", "پرداخت شده");
                order.getJSONArray("histories").put(history("پرداخت شده", form.optString("code")));
                return "<p>پرداخت سفارش " + order.getString("order_id") + " انجام شد</p>";
            }
        return "<p>سفارش یافت نشد</p>";
    }

    // endregion

    // region helpers

    /** The app's hand-built JSON may be single-quoted or broken by a user's quote: null then. */
    private static JSONObject lenient(String text) {
        try {
            return text == null || text.trim().isEmpty() ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String b64(String value) {
        if (value == null)
            return "";
        try {
            return new String(Base64.getMimeDecoder().decode(value.replace(' ', '+')), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static Reply json(Object answer) {
        return new Reply(200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String body) {
        return new Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html dir='rtl'><head><meta charset='utf-8'></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** The Jalali (Shamsi) date, as yyyy/mm/dd. */
    static String persianDate(LocalDate date) {
        int[] monthDays = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy = date.getYear() - 1600, gm = date.getMonthValue() - 1, gd = date.getDayOfMonth() - 1;
        int days = 365 * gy + (gy + 3) / 4 - (gy + 99) / 100 + (gy + 399) / 400 + monthDays[gm] + gd;
        if (gm > 1 && (date.isLeapYear()))
            days++;
        days -= 79;
        int jy = 979 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days >= 366) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? days / 31 : 6 + (days - 186) / 30;
        int jd = days < 186 ? days % 31 : (days - 186) % 30;
        return String.format("%d/%02d/%02d", jy, jm + 1, jd + 1);
    }

    // endregion
}
