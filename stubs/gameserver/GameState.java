/* Stand-in for the game's server, which is not part of the project: its in-memory state and game rules. */
package gameserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Users, categories, games, tournaments, the TV question and the metrics derived from them. Every
 * public method is synchronized; handle() answers one API call with a {"data"} or {"error"} envelope.
 */
public class GameState {

    static final ObjectMapper sMapper = new ObjectMapper();
    static final String sSalt = "YOUR_PASSWORD_SALT";

    // Game settings, sent in application.config and used by the singleplayer rules.
    final int mRoundTime = 150, mStartJokers = 1, mJokerDeduction = 15, mPointsPerJoker = 10, mJokersPerRound = 1;
    final int[] mMinimumRight = {3, 4, 6};

    /** An error answered as {"error":{code,message}}. */
    public static class Fault extends RuntimeException {
        final int code;

        Fault(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class User {
        int id, showBadge = 1, avatarVersion, badge;
        String nickname, email, hash, facebookId, role = "STANDARD";
        byte[] avatar;
        final Set<Integer> friends = new LinkedHashSet<>();
    }

    static class Question {
        int id;
        String[] texts; // mainquestion, description, question1, answer1, ..., question6, answer6
    }

    static class Category {
        int id;
        String name, theme;
        final List<Question> questions = new ArrayList<>();
    }

    static class Play {
        int id, jokers;
        User user;
        boolean played;
        float time;
        final String[] answers = new String[6];

        int correct() {
            int c = 0;
            for (int i = 0; i < 6; i++) {
                if (("answer" + (i + 1)).equals(answers[i])) c++;
            }
            return c;
        }
    }

    static class Round {
        int id, subId;
        Category category;
        Question question;
        final List<Play> plays = new ArrayList<>();
    }

    static class Game {
        int id, numberrounds, jokers, scoreA, scoreB, points, updatedAt, expireTime, bracketRound, bracketIndex;
        String type, difficulty, state, substate;
        User a, b;
        Category category;
        Tournament tournament;
        final List<Round> rounds = new ArrayList<>();
        final Set<Integer> hiddenFor = new HashSet<>();

        boolean has(User u) {
            return u != null && (a == u || b == u);
        }

        boolean single() {
            return "SINGLEPLAYER".equals(type) || "DEMO".equals(type);
        }
    }

    static class Tournament {
        int id, numberrounds, createdAt, updatedAt;
        boolean started;
        final List<User> players = new ArrayList<>();
        final Set<Integer> left = new HashSet<>();
        final List<Game> games = new ArrayList<>();
    }

    static class TvQuestion {
        int id;
        String title, description;
        Date start, end;
        final Map<Integer, String> answers = new HashMap<>();
        final Map<Integer, String> details = new HashMap<>();
    }

    private int mNextId = 1;
    private int mTournamentRounds = 2;
    private String mBaseUrl = "http://localhost/api/";
    private final Map<Integer, User> mUsers = new LinkedHashMap<>();
    private final Map<String, User> mCredentials = new HashMap<>();
    private final Map<String, User> mTokens = new HashMap<>();
    private final Map<Integer, Category> mCategories = new LinkedHashMap<>();
    private final Map<Integer, Game> mGames = new LinkedHashMap<>();
    private final Map<Integer, Play> mPlays = new HashMap<>();
    private final Map<Integer, Game> mPlayGames = new HashMap<>();
    private final Map<Integer, Tournament> mTournaments = new LinkedHashMap<>();
    private TvQuestion mTvQuestion;

    public GameState() {
        category("Aardrijkskunde", "BLUE",
                new String[]{"Welke hoofdstad hoort bij welk land?", "Koppel elke hoofdstad aan zijn land", "Frankrijk", "Parijs", "Duitsland", "Berlijn", "Spanje", "Madrid", "Italië", "Rome", "Noorwegen", "Oslo", "Portugal", "Lissabon"},
                new String[]{"Welke rivier stroomt door welke stad?", "Koppel elke rivier aan een stad", "Keulen", "Rijn", "Wenen", "Donau", "Londen", "Theems", "Parijs", "Seine", "Caïro", "Nijl", "Praag", "Moldau"});
        category("Geschiedenis", "RED",
                new String[]{"In welk jaar gebeurde het?", "Koppel elke gebeurtenis aan een jaartal", "Val van de Berlijnse Muur", "1989", "Eerste maanlanding", "1969", "Einde van de Tweede Wereldoorlog", "1945", "Columbus bereikt Amerika", "1492", "Begin van de Franse Revolutie", "1789", "Watersnoodramp", "1953"},
                new String[]{"Wie bedacht of ontdekte het?", "Koppel elke vondst aan de bedenker", "Relativiteitstheorie", "Einstein", "Penicilline", "Fleming", "Zwaartekrachtwet", "Newton", "Evolutietheorie", "Darwin", "Gloeilamp", "Edison", "Telefoon", "Bell"});
        category("Sport", "GREEN",
                new String[]{"Hoeveel spelers staan er per team in het veld?", "Koppel elke sport aan een aantal", "Voetbal", "11", "Basketbal", "5", "Volleybal", "6", "Waterpolo", "7", "Korfbal", "8", "Rugby", "15"},
                new String[]{"Bij welke sport hoort de term?", "Koppel elke term aan een sport", "Bunker", "Golf", "Tiebreak", "Tennis", "Dunk", "Basketbal", "Buitenspel", "Voetbal", "Schaakmat", "Schaken", "Strike", "Bowlen"});
        category("Muziek", "ORANGE",
                new String[]{"Welke componist schreef het werk?", "Koppel elk werk aan een componist", "Die Zauberflöte", "Mozart", "De vier jaargetijden", "Vivaldi", "Boléro", "Ravel", "Für Elise", "Beethoven", "Het Zwanenmeer", "Tsjaikovski", "Matthäus-Passion", "Bach"},
                new String[]{"Uit welk land komt de band?", "Koppel elke band aan een land", "ABBA", "Zweden", "U2", "Ierland", "AC/DC", "Australië", "Queen", "Engeland", "Golden Earring", "Nederland", "Rammstein", "Duitsland"});
        category("Natuur", "TURQUOISE",
                new String[]{"Bij welk dier hoort het jong?", "Koppel elk jong aan een dier", "Kalf", "Koe", "Veulen", "Paard", "Big", "Varken", "Lam", "Schaap", "Kuiken", "Kip", "Welp", "Leeuw"},
                new String[]{"Wat is het symbool van het element?", "Koppel elk element aan een symbool", "Goud", "Au", "Zilver", "Ag", "IJzer", "Fe", "Natrium", "Na", "Kalium", "K", "Lood", "Pb"});
        long now = System.currentTimeMillis();
        setTvQuestion("De tv-vraag", "Hoeveel kijkers keken er gisteren naar de uitzending?", new Date(now - 3600000L), new Date(now + 7 * 86400000L));
    }

    /////////////////////////////////////////////////////////////////
    // Hooks for tests and a by-hand start
    /////////////////////////////////////////////////////////////////

    /** Adds an email user as user.create would; returns its id. */
    public synchronized int addUser(String nickname, String email, String password) {
        return createUser(nickname, email, password).id;
    }

    /** Adds a user known by a Facebook token and id; returns its id. */
    public synchronized int addFacebookUser(String token, String facebookId, String nickname) {
        User user = createUser(nickname, null, null);
        user.facebookId = facebookId;
        mTokens.put(token, user);
        return user.id;
    }

    /** Gives a user a role, e.g. ADMINISTRATOR. */
    public synchronized void setRole(int userId, String role) {
        mUsers.get(userId).role = role;
    }

    /** Replaces the active TV question; returns its id. */
    public synchronized int setTvQuestion(String title, String description, Date start, Date end) {
        mTvQuestion = new TvQuestion();
        mTvQuestion.id = mNextId++;
        mTvQuestion.title = title;
        mTvQuestion.description = description;
        mTvQuestion.start = start;
        mTvQuestion.end = end;
        return mTvQuestion.id;
    }

    /** Bracket depth of tournaments created from now on: 2^rounds players. */
    public synchronized void setTournamentRounds(int rounds) {
        mTournamentRounds = rounds;
    }

    /** Gives the user a badge (0: none); its large image is served as image/badge/<id>. */
    public synchronized void setBadge(int userId, int badgeId) {
        mUsers.get(userId).badge = badgeId;
    }

    /** Category images (a PNG in the theme colour), badge images (gold) and uploaded avatars; null when unknown. */
    public synchronized byte[] image(String kind, int id) {
        if ("avatar".equals(kind)) {
            User user = mUsers.get(id);
            return user != null ? user.avatar : null;
        }
        Category category = mCategories.get(id);
        boolean badge = "badge".equals(kind);
        if (!badge && (!"category".equals(kind) || category == null)) return null;
        int colour = badge ? 0xFFD700 : themeColour(category.theme);
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) image.setRGB(x, y, colour);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }

    /////////////////////////////////////////////////////////////////
    // Dispatch
    /////////////////////////////////////////////////////////////////

    private static final Set<String> sPublicActions = new HashSet<>(Arrays.asList("application.config", "user.create", "user.login",
            "user.loginFacebook", "user.resetPassword", "category.list", "game.createDemo"));

    /**
     * Answers one call. The session is read from the Basic authorization header; baseUrl (ending in
     * the API path) is used for image links.
     */
    public synchronized ObjectNode handle(String action, Map<String, List<String>> p, Map<String, byte[]> files, String authorization, String baseUrl) {
        mBaseUrl = baseUrl;
        ObjectNode reply = sMapper.createObjectNode();
        try {
            for (Game game : new ArrayList<>(mGames.values())) expire(game);
            action = action == null ? "" : action;
            User me = authenticate(authorization);
            if (me == null && authorization != null && !sPublicActions.contains(action)) {
                throw new Fault(1100, "Je sessie is ongeldig, log opnieuw in");
            }
            reply.set("data", dispatch(action, me, p, files));
        } catch (Fault fault) {
            reply = error(fault.code, fault.getMessage());
        }
        return reply;
    }

    static ObjectNode error(int code, String message) {
        ObjectNode reply = sMapper.createObjectNode();
        reply.putObject("error").put("code", code).put("message", message);
        return reply;
    }

    private JsonNode dispatch(String action, User me, Map<String, List<String>> p, Map<String, byte[]> files) {
        switch (action) {
            case "application.config":
                return config();
            case "user.create":
                return userCreate(p, files);
            case "user.login": {
                User user = mCredentials.get(key(param(p, "email"), param(p, "password")));
                if (user == null) throw new Fault(2100, "Onjuist e-mailadres of wachtwoord");
                return user(user, user);
            }
            case "user.loginFacebook":
                return loginFacebook(p);
            case "user.resetPassword":
                if (findByEmail(param(p, "email")) == null) throw new Fault(2104, "Dit e-mailadres is niet bekend");
                return null;
            case "category.list": {
                ObjectNode data = sMapper.createObjectNode();
                ArrayNode categories = data.putArray("categories");
                for (Category category : mCategories.values()) categories.add(category(category));
                return data;
            }
            case "game.createDemo": {
                User demo = new User();
                demo.id = mNextId++;
                demo.nickname = "Demo";
                demo.role = "DEMO";
                return game(newSingleplayer("DEMO", demo, 1), null);
            }
            case "game.selectCategory":
                return selectCategory(me, p);
            case "game.play":
                return play(me, p);
            default:
                if (me == null) throw new Fault(1100, "Je bent niet ingelogd");
                return dispatchUser(action, me, p, files);
        }
    }

    private JsonNode dispatchUser(String action, User me, Map<String, List<String>> p, Map<String, byte[]> files) {
        ObjectNode data = sMapper.createObjectNode();
        switch (action) {
            case "user.update":
                return userUpdate(me, p, files);
            case "user.search": {
                String term = param(p, "searchterm");
                ArrayNode users = data.putArray("users");
                for (User user : mUsers.values()) {
                    if (term != null && !term.isEmpty() && user != me && user.nickname.toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT)) && users.size() < 50) {
                        users.add(user(user, me));
                    }
                }
                return data;
            }
            case "user.stats":
                return stats(me);
            case "highscore.month":
                return highscores(me, "MONTH", 30);
            case "highscore.week":
                return highscores(me, "WEEK", 7);
            case "highscore.personal":
                return highscores(me, "PERSONAL", 0);
            case "friends.list": {
                ArrayNode friends = data.putArray("friends");
                for (int id : me.friends) friends.add(user(mUsers.get(id), me));
                return data;
            }
            case "friends.resolveFacebookIds": {
                List<String> ids = new ArrayList<>();
                if (p.containsKey("ids[]")) ids.addAll(p.get("ids[]"));
                if (p.containsKey("ids")) ids.addAll(p.get("ids"));
                ArrayNode friends = data.putArray("friends");
                for (User user : mUsers.values()) {
                    if (user != me && user.facebookId != null && ids.contains(user.facebookId)) friends.add(user(user, me));
                }
                return data;
            }
            case "friends.add": {
                User friend = mUsers.get(intParam(p, "friend_id"));
                if (friend == null || friend == me) throw new Fault(3000, "Deze speler bestaat niet");
                me.friends.add(friend.id);
                return null;
            }
            case "friends.remove":
                me.friends.remove(intParam(p, "friend_id"));
                return null;
            case "game.list":
                return gameList(me);
            case "game.status":
                return game(myGame(me, p), me);
            case "game.createSinglePlayer": {
                String difficulty = difficulty(p);
                Game game = newSingleplayer("SINGLEPLAYER", me, 3);
                game.difficulty = difficulty;
                return game(game, me);
            }
            case "game.createMultiplayer":
                return game(createMultiplayer(me, p), me);
            case "game.accept":
            case "game.decline": {
                Game game = myGame(me, p);
                if (game.b != me || !"WAIT_FOR_ACCEPT".equals(game.substate) || !"PRE_GAME".equals(game.state)) {
                    throw new Fault(3001, "Deze uitnodiging is niet meer open");
                }
                if ("game.accept".equals(action)) {
                    game.state = "PLAYING";
                    startRound(game);
                } else {
                    finish(game, "PLAYER_REFUSED");
                }
                return game(game, me);
            }
            case "game.leave":
                return leave(me, myGame(me, p));
            case "game.nudge": {
                Game game = myGame(me, p);
                if ("FINISHED".equals(game.state)) throw new Fault(3001, "Dit spel is al afgelopen");
                return null;
            }
            case "game.hideall":
                for (Game game : mGames.values()) {
                    if (game.has(me) && "FINISHED".equals(game.state)) game.hiddenFor.add(me.id);
                }
                return null;
            case "game.playTvquestion":
                tvQuestion(p).answers.put(me.id, param(p, "answer") != null ? param(p, "answer") : "");
                return null;
            case "game.sendInfoTvquestion":
                tvQuestion(p).details.put(me.id, param(p, "firstname") + " " + param(p, "lastname") + ", " + param(p, "city"));
                return null;
            case "tournament.create":
                return tournament(createTournament(me), me, true);
            case "tournament.status": {
                Tournament tournament = mTournaments.get(intParam(p, "tournament_id"));
                if (tournament == null || !tournament.players.contains(me)) throw new Fault(3000, "Dit toernooi bestaat niet");
                return tournament(tournament, me, true);
            }
            case "tournament.leave":
                leaveTournament(me);
                return null;
            default:
                throw new Fault(1000, "Onbekende actie: " + action);
        }
    }

    /////////////////////////////////////////////////////////////////
    // Users
    /////////////////////////////////////////////////////////////////

    private User authenticate(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) return null;
        String decoded;
        try {
            decoded = new String(java.util.Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        if (colon < 0) return null;
        String login = decoded.substring(0, colon), secret = decoded.substring(colon + 1);
        return login.isEmpty() ? mTokens.get(secret) : mCredentials.get(key(login, secret));
    }

    private static String key(String email, String hash) {
        return (email == null ? "" : email.toLowerCase(Locale.ROOT)) + "\n" + hash;
    }

    static String sha1Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private User findByEmail(String email) {
        for (User user : mUsers.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    private User createUser(String nickname, String email, String password) {
        if (nickname == null || nickname.trim().isEmpty()) throw new Fault(2103, "Vul een bijnaam in");
        for (User user : mUsers.values()) {
            if (user.nickname.equalsIgnoreCase(nickname.trim())) throw new Fault(2102, "Deze bijnaam is al in gebruik");
        }
        if (email != null && findByEmail(email) != null) throw new Fault(2101, "Dit e-mailadres is al in gebruik");
        User user = new User();
        user.id = mNextId++;
        user.nickname = nickname.trim();
        user.email = email;
        if (password != null) {
            user.hash = sha1Hex(password + sSalt);
            mCredentials.put(key(email, user.hash), user);
        }
        mUsers.put(user.id, user);
        return user;
    }

    private JsonNode userCreate(Map<String, List<String>> p, Map<String, byte[]> files) {
        String email = param(p, "email"), password = param(p, "password");
        if (email == null || !email.contains("@")) throw new Fault(2105, "Vul een geldig e-mailadres in");
        if (password == null || password.isEmpty()) throw new Fault(2106, "Vul een wachtwoord in");
        User user = createUser(param(p, "nickname"), email, password);
        setAvatar(user, files);
        return user(user, user);
    }

    private JsonNode userUpdate(User me, Map<String, List<String>> p, Map<String, byte[]> files) {
        String email = param(p, "email"), password = param(p, "password");
        if (email != null && !email.isEmpty() && !email.equalsIgnoreCase(me.email)) {
            if (!email.contains("@")) throw new Fault(2105, "Vul een geldig e-mailadres in");
            if (findByEmail(email) != null) throw new Fault(2101, "Dit e-mailadres is al in gebruik");
            me.email = email;
        }
        if (password != null && !password.isEmpty()) me.hash = sha1Hex(password + sSalt);
        if (me.email != null && me.hash != null) mCredentials.put(key(me.email, me.hash), me);
        if (param(p, "show_badge") != null) me.showBadge = "1".equals(param(p, "show_badge")) ? 1 : 0;
        setAvatar(me, files);
        return user(me, me);
    }

    private static void setAvatar(User user, Map<String, byte[]> files) {
        byte[] avatar = files.get("avatar");
        if (avatar != null && avatar.length > 0) {
            user.avatar = avatar;
            user.avatarVersion++;
        }
    }

    private JsonNode loginFacebook(Map<String, List<String>> p) {
        String token = param(p, "token"), nickname = param(p, "nickname");
        if (token == null || token.isEmpty()) throw new Fault(2108, "Facebook-login mislukt");
        User user = mTokens.get(token);
        if (user == null) {
            if (nickname == null || nickname.trim().isEmpty()) throw new Fault(2109, "Kies een bijnaam");
            user = createUser(nickname, null, null);
            user.facebookId = token;
            mTokens.put(token, user);
        }
        return user(user, user);
    }

    /////////////////////////////////////////////////////////////////
    // Games
    /////////////////////////////////////////////////////////////////

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    private Game newGame(String type, User a, User b) {
        Game game = new Game();
        game.id = mNextId++;
        game.type = type;
        game.a = a;
        game.b = b;
        game.difficulty = "EASY";
        game.updatedAt = now();
        mGames.put(game.id, game);
        return game;
    }

    private Game newSingleplayer(String type, User user, int rounds) {
        Game game = newGame(type, user, null);
        game.state = "PLAYING";
        game.substate = "CHOOSE_CATEGORY_A";
        game.numberrounds = rounds;
        game.jokers = mStartJokers + mJokersPerRound;
        return game;
    }

    private Game createMultiplayer(User me, Map<String, List<String>> p) {
        String difficulty = difficulty(p);
        if (param(p, "opponent") == null) {
            for (Game game : mGames.values()) {
                if ("LOOKING_FOR_PLAYER".equals(game.substate) && "PRE_GAME".equals(game.state) && game.a != me && difficulty.equals(game.difficulty)) {
                    game.b = me;
                    game.state = "PLAYING";
                    startRound(game);
                    return game;
                }
            }
        }
        User opponent = null;
        if (param(p, "opponent") != null) {
            opponent = mUsers.get(intParam(p, "opponent"));
            if (opponent == null || opponent == me) throw new Fault(3000, "Deze tegenstander bestaat niet");
        }
        Category category = null;
        if (param(p, "category_id") != null) {
            category = mCategories.get(intParam(p, "category_id"));
            if (category == null) throw new Fault(3000, "Deze categorie bestaat niet");
        }
        int rounds = param(p, "number_rounds") != null ? intParam(p, "number_rounds") : 3;
        Game game = newGame("MULTIPLAYER", me, opponent);
        game.difficulty = difficulty;
        game.category = category;
        game.numberrounds = rounds >= 1 && rounds <= 9 ? rounds : 3;
        game.state = "PRE_GAME";
        game.substate = opponent != null ? "WAIT_FOR_ACCEPT" : "LOOKING_FOR_PLAYER";
        game.expireTime = now() + 48 * 3600;
        return game;
    }

    private static String difficulty(Map<String, List<String>> p) {
        String difficulty = param(p, "difficulty");
        if (!"EASY".equals(difficulty) && !"HARD".equals(difficulty)) throw new Fault(1001, "Ongeldige moeilijkheidsgraad");
        return difficulty;
    }

    /** Next multiplayer round: led by A in odd rounds and B in even ones. */
    private void startRound(Game game) {
        String leader = game.rounds.size() % 2 == 0 ? "A" : "B";
        if (game.category != null) {
            addRound(game, game.category);
            game.substate = "WAIT_FOR_" + leader;
        } else {
            game.substate = "CHOOSE_CATEGORY_" + leader;
        }
        game.updatedAt = now();
        game.expireTime = now() + 24 * 3600;
    }

    private void addRound(Game game, Category category) {
        Round round = new Round();
        round.id = mNextId++;
        round.subId = mNextId++;
        round.category = category;
        int used = 0;
        for (Round r : game.rounds) {
            if (r.category == category) used++;
        }
        round.question = category.questions.get((game.id + used) % category.questions.size());
        for (User user : game.single() ? Collections.singletonList(game.a) : Arrays.asList(game.a, game.b)) {
            Play play = new Play();
            play.id = mNextId++;
            play.user = user;
            round.plays.add(play);
            mPlays.put(play.id, play);
            mPlayGames.put(play.id, game);
        }
        game.rounds.add(round);
    }

    private JsonNode selectCategory(User me, Map<String, List<String>> p) {
        Game game = mGames.get(intParam(p, "game_id"));
        Category category = mCategories.get(intParam(p, "category_id"));
        if (game == null || category == null) throw new Fault(3000, "Spel of categorie bestaat niet");
        checkAccess(me, game);
        if (!"PLAYING".equals(game.state) || !game.substate.startsWith("CHOOSE_CATEGORY_")) {
            throw new Fault(3001, "Er kan nu geen categorie gekozen worden");
        }
        String seat = game.substate.substring(game.substate.length() - 1);
        if (!game.single() && me != ("A".equals(seat) ? game.a : game.b)) throw new Fault(3001, "Je tegenstander kiest de categorie");
        if (game.single() && !game.rounds.isEmpty()) game.jokers += mJokersPerRound;
        addRound(game, category);
        game.substate = "WAIT_FOR_" + seat;
        game.updatedAt = now();
        if (!game.single()) game.expireTime = now() + 24 * 3600;
        return game(game, me);
    }

    private JsonNode play(User me, Map<String, List<String>> p) {
        Play play = mPlays.get(intParam(p, "play_id"));
        if (play == null) throw new Fault(3000, "Deze beurt bestaat niet");
        Game game = mPlayGames.get(play.id);
        checkAccess(me, game);
        if (!game.single() && me != play.user) throw new Fault(3001, "Dit is niet jouw beurt");
        if (play.played) throw new Fault(11213, "Deze beurt is al verstuurd");
        Round round = game.rounds.get(game.rounds.size() - 1);
        String seat = play.user == game.a ? "A" : "B";
        if (!"PLAYING".equals(game.state) || !round.plays.contains(play) || !("WAIT_FOR_" + seat).equals(game.substate)) {
            throw new Fault(3001, "Dit is niet jouw beurt");
        }
        float time;
        try {
            time = param(p, "time") != null ? Float.parseFloat(param(p, "time")) : 0f;
        } catch (NumberFormatException e) {
            throw new Fault(1001, "Ongeldige parameter: time");
        }
        time = Float.isNaN(time) ? 0f : Math.max(0f, Math.min(time, mRoundTime));
        for (int i = 0; i < 6; i++) {
            String answer = param(p, "question" + (i + 1));
            play.answers[i] = answer != null && answer.matches("answer[1-6]") ? answer : null;
        }
        play.played = true;
        if (game.single()) {
            playSingle(game, play, Math.max(0, param(p, "jokers") != null ? intParam(p, "jokers") : 0), time);
        } else {
            play.time = time;
            playMulti(game, round, play);
        }
        return game(game, me);
    }

    private void playSingle(Game game, Play play, int jokers, float time) {
        int used = Math.min(jokers, game.jokers), correct = play.correct(), k = game.rounds.size();
        game.jokers -= used;
        play.jokers = used;
        play.time = Math.max(0f, time - used * mJokerDeduction);
        if (correct + used >= 6) game.jokers++;
        game.points += 10 * correct;
        game.scoreA = game.points;
        game.updatedAt = now();
        if (play.time <= 0f) {
            finish(game, "NO_TIME_LEFT");
        } else if (correct + used < (k <= mMinimumRight.length ? mMinimumRight[k - 1] : 0)) {
            finish(game, "GOAL_NOT_REACHED");
        } else if (k >= game.numberrounds) {
            game.scoreA = game.points + (int) Math.floor(play.time) + game.jokers * mPointsPerJoker;
            finish(game, "FINISHED");
        } else {
            game.substate = "CHOOSE_CATEGORY_A";
        }
    }

    private void playMulti(Game game, Round round, Play play) {
        Play other = round.plays.get(round.plays.get(0) == play ? 1 : 0);
        if (!other.played) {
            game.substate = "WAIT_FOR_" + (other.user == game.a ? "A" : "B");
            game.updatedAt = now();
            game.expireTime = now() + 24 * 3600;
            return;
        }
        Play a = round.plays.get(0), b = round.plays.get(1);
        int compare = a.correct() != b.correct() ? Integer.compare(a.correct(), b.correct()) : Float.compare(a.time, b.time);
        if (compare > 0) game.scoreA++;
        if (compare < 0) game.scoreB++;
        if (Math.max(game.scoreA, game.scoreB) > game.numberrounds / 2 || game.rounds.size() >= game.numberrounds) {
            int winner = Integer.compare(game.scoreA, game.scoreB);
            if (winner == 0 && game.tournament != null) {
                // A bracket needs a winner: more seconds left over all rounds, else player A.
                float timeA = 0f, timeB = 0f;
                for (Round r : game.rounds) {
                    timeA += r.plays.get(0).time;
                    timeB += r.plays.get(1).time;
                }
                winner = timeB > timeA ? -1 : 1;
            }
            finish(game, winner > 0 ? "WON_A" : winner < 0 ? "WON_B" : "FINISHED");
        } else {
            startRound(game);
        }
    }

    private void finish(Game game, String substate) {
        game.state = "FINISHED";
        game.substate = substate;
        game.updatedAt = now();
        if (game.tournament != null) advance(game);
    }

    private void expire(Game game) {
        if (game.expireTime == 0 || now() < game.expireTime || "FINISHED".equals(game.state)) return;
        if ("PRE_GAME".equals(game.state)) finish(game, "TIMED_OUT");
        else finish(game, game.substate.endsWith("_A") ? "TIMED_OUT_A" : "TIMED_OUT_B");
    }

    private JsonNode leave(User me, Game game) {
        if ("PRE_GAME".equals(game.state)) {
            if (game.a == me) {
                mGames.remove(game.id);
                return null;
            }
            finish(game, "PLAYER_REFUSED");
        } else if ("PLAYING".equals(game.state)) {
            finish(game, game.single() ? "CANCELED" : game.a == me ? "CANCELED_A" : "CANCELED_B");
        }
        return game(game, me);
    }

    private Game myGame(User me, Map<String, List<String>> p) {
        Game game = mGames.get(intParam(p, "game_id"));
        if (game == null) throw new Fault(3000, "Dit spel bestaat niet");
        checkAccess(me, game);
        return game;
    }

    /** Demo games are open to anyone; other games only to their players. */
    private static void checkAccess(User me, Game game) {
        if ("DEMO".equals(game.type)) return;
        if (me == null) throw new Fault(1100, "Je bent niet ingelogd");
        if (!game.has(me)) throw new Fault(3000, "Dit spel bestaat niet");
    }

    private static User winner(Game game) {
        switch (game.substate) {
            case "WON_A":
            case "CANCELED_B":
            case "TIMED_OUT_B":
                return game.a;
            case "WON_B":
            case "CANCELED_A":
            case "TIMED_OUT_A":
                return game.b;
            default:
                return null;
        }
    }

    private JsonNode gameList(User me) {
        ObjectNode data = sMapper.createObjectNode();
        ArrayNode games = data.putArray("games");
        for (Game game : mGames.values()) {
            if (game.has(me) && ("MULTIPLAYER".equals(game.type) || "SINGLEPLAYER".equals(game.type)) && !game.hiddenFor.contains(me.id)) {
                games.add(game(game, me));
            }
        }
        TvQuestion tv = mTvQuestion;
        Date now = new Date();
        data.set("tvquestion", tv != null && !now.before(tv.start) && now.before(tv.end) ? tvQuestion(tv, me) : null);
        ArrayNode tournaments = data.putArray("tournaments");
        for (Tournament tournament : mTournaments.values()) {
            if (tournament.players.contains(me)) tournaments.add(tournament(tournament, me, true));
        }
        return data;
    }

    private TvQuestion tvQuestion(Map<String, List<String>> p) {
        if (mTvQuestion == null || mTvQuestion.id != intParam(p, "tvquestion_id")) throw new Fault(3000, "Deze tv-vraag bestaat niet");
        return mTvQuestion;
    }

    /////////////////////////////////////////////////////////////////
    // Tournaments
    /////////////////////////////////////////////////////////////////

    private Tournament createTournament(User me) {
        for (Tournament tournament : mTournaments.values()) {
            if (tournament.players.contains(me) && !"FINISHED".equals(status(tournament, me)[0])) return tournament;
        }
        Tournament open = null;
        for (Tournament tournament : mTournaments.values()) {
            if (!tournament.started) open = tournament;
        }
        if (open == null) {
            open = new Tournament();
            open.id = mNextId++;
            open.numberrounds = mTournamentRounds;
            open.createdAt = now();
            mTournaments.put(open.id, open);
        }
        open.players.add(me);
        open.updatedAt = now();
        if (open.players.size() >= 1 << open.numberrounds) {
            open.started = true;
            for (int i = 0; i < open.players.size() / 2; i++) {
                bracketGame(open, open.players.get(2 * i), open.players.get(2 * i + 1), 1, i);
            }
        }
        return open;
    }

    private void bracketGame(Tournament tournament, User a, User b, int round, int index) {
        Game game = newGame("TOURNAMENT", a, b);
        game.tournament = tournament;
        game.numberrounds = 1;
        game.bracketRound = round;
        game.bracketIndex = index;
        game.state = "PLAYING";
        tournament.games.add(game);
        startRound(game);
        if (tournament.left.contains(a.id)) finish(game, "CANCELED_A");
        else if (tournament.left.contains(b.id)) finish(game, "CANCELED_B");
    }

    /** Starts the next bracket game once both games feeding it are finished. */
    private void advance(Game game) {
        Tournament tournament = game.tournament;
        tournament.updatedAt = now();
        if (game.bracketRound >= tournament.numberrounds) return;
        Game sibling = null;
        for (Game g : tournament.games) {
            if (g.bracketRound == game.bracketRound && g.bracketIndex == (game.bracketIndex ^ 1)) sibling = g;
        }
        if (sibling == null || !"FINISHED".equals(sibling.state)) return;
        Game first = game.bracketIndex % 2 == 0 ? game : sibling, second = first == game ? sibling : game;
        if (winner(first) != null && winner(second) != null) {
            bracketGame(tournament, winner(first), winner(second), game.bracketRound + 1, game.bracketIndex / 2);
        }
    }

    /** {state, substate} of a tournament as seen by one player. */
    private static String[] status(Tournament tournament, User user) {
        if (!tournament.started) return new String[]{"PRE_GAME", "SEARCHING_PLAYERS"};
        Game latest = latest(tournament, user);
        if (latest == null || !"FINISHED".equals(latest.state)) return new String[]{"PLAYING", "PLAYING"};
        if (winner(latest) != user) return new String[]{"FINISHED", "LOST"};
        if (latest.bracketRound >= tournament.numberrounds) return new String[]{"FINISHED", "WON"};
        return new String[]{"PLAYING", "WAITING_FOR_NEXT_ROUND"};
    }

    private static Game latest(Tournament tournament, User user) {
        Game latest = null;
        for (Game game : tournament.games) {
            if (game.has(user)) latest = game;
        }
        return latest;
    }

    private void leaveTournament(User me) {
        for (Tournament tournament : mTournaments.values()) {
            if (!tournament.players.contains(me) || "FINISHED".equals(status(tournament, me)[0])) continue;
            if (!tournament.started) {
                tournament.players.remove(me);
            } else {
                tournament.left.add(me.id);
                Game latest = latest(tournament, me);
                if (latest != null && !"FINISHED".equals(latest.state)) finish(latest, latest.a == me ? "CANCELED_A" : "CANCELED_B");
            }
            tournament.updatedAt = now();
            return;
        }
    }

    /////////////////////////////////////////////////////////////////
    // Metrics
    /////////////////////////////////////////////////////////////////

    private JsonNode highscores(User me, String type, int days) {
        Map<User, Game> best = new LinkedHashMap<>();
        List<Game> games = new ArrayList<>();
        for (Game game : mGames.values()) {
            if (!"SINGLEPLAYER".equals(game.type) || !"FINISHED".equals(game.state) || "CANCELED".equals(game.substate)) continue;
            if (days == 0 && game.a == me) {
                games.add(game);
            } else if (days > 0 && game.updatedAt >= now() - days * 86400) {
                Game current = best.get(game.a);
                if (current == null || game.scoreA > current.scoreA) best.put(game.a, game);
            }
        }
        if (days > 0) games.addAll(best.values());
        Collections.sort(games, (x, y) -> Integer.compare(y.scoreA, x.scoreA));
        ObjectNode data = sMapper.createObjectNode();
        ArrayNode rows = data.putArray("highscores");
        for (Game game : games.subList(0, Math.min(100, games.size()))) {
            ObjectNode row = rows.addObject();
            row.put("id", days == 0 ? 3000000 + game.id : ("MONTH".equals(type) ? 1000000 : 2000000) + game.a.id);
            row.put("score", game.scoreA);
            row.set("user", user(game.a, me));
            row.put("type", type);
        }
        return data;
    }

    private JsonNode stats(User me) {
        Map<User, int[]> rows = new LinkedHashMap<>();
        for (Game game : mGames.values()) {
            if (!"MULTIPLAYER".equals(game.type) || !"FINISHED".equals(game.state) || !game.has(me) || game.b == null
                    || "PLAYER_REFUSED".equals(game.substate) || "TIMED_OUT".equals(game.substate)) continue;
            User opponent = game.a == me ? game.b : game.a;
            int[] row = rows.get(opponent);
            if (row == null) rows.put(opponent, row = new int[3]);
            User winner = winner(game);
            if (winner == me) row[0]++;
            if (winner == opponent) row[1]++;
            row[2]++;
        }
        ObjectNode data = sMapper.createObjectNode();
        ArrayNode stats = data.putArray("stats");
        for (Map.Entry<User, int[]> entry : rows.entrySet()) {
            ObjectNode row = stats.addObject();
            row.put("id", entry.getKey().id);
            row.put("wins", entry.getValue()[0]);
            row.put("losses", entry.getValue()[1]);
            row.put("total", entry.getValue()[2]);
            row.set("opponent", user(entry.getKey(), me));
        }
        return data;
    }

    /////////////////////////////////////////////////////////////////
    // JSON (keys are the app's model field names)
    /////////////////////////////////////////////////////////////////

    private JsonNode config() {
        ObjectNode data = sMapper.createObjectNode();
        data.put("push_alias_prefix", "psw-local-");
        data.put("information_page_url", "https://app.example/static/informatie.html");
        data.put("voorwaarden_page_url", "https://app.example/static/algemene_voorwaarden.html");
        data.put("faq_page_url", "https://app.example/static/faq.html");
        ObjectNode settings = data.putObject("game_settings");
        settings.put("id", 1);
        settings.put("sp_round_time", mRoundTime);
        settings.put("sp_start_jokers", mStartJokers);
        settings.put("sp_time_deduction_joker", mJokerDeduction);
        for (int i = 0; i < mMinimumRight.length; i++) settings.put("sp_round" + (i + 1) + "_minimum_right", mMinimumRight[i]);
        settings.put("sp_points_per_joker", mPointsPerJoker);
        settings.put("sp_jokers_per_round", mJokersPerRound);
        return data;
    }

    private ObjectNode user(User user, User viewer) {
        ObjectNode json = sMapper.createObjectNode();
        json.put("id", user.id);
        json.put("nickname", user.nickname);
        if (user == viewer) json.put("email", user.email);
        json.put("avatar", user.avatar != null ? mBaseUrl + "image/avatar/" + user.id + "?v=" + user.avatarVersion : null);
        json.put("facebook_id", user.facebookId);
        json.put("show_badge", user.showBadge);
        json.put("role", user.role);
        if (user.badge == 0) json.putNull("badge");
        else json.putObject("badge").put("id", user.badge).put("image_large", mBaseUrl + "image/badge/" + user.badge).put("image_small", mBaseUrl + "image/badge/" + user.badge);
        return json;
    }

    private ObjectNode category(Category category) {
        ObjectNode json = sMapper.createObjectNode();
        json.put("id", category.id);
        json.put("name", category.name);
        json.put("image", mBaseUrl + "image/category/" + category.id);
        json.put("theme", category.theme);
        return json;
    }

    private ObjectNode game(Game game, User viewer) {
        ObjectNode json = sMapper.createObjectNode();
        json.put("id", game.id);
        json.put("type", game.type);
        json.put("state", game.state);
        json.put("substate", game.substate);
        json.set("category", game.category != null ? category(game.category) : null);
        json.set("player_a", user(game.a, viewer));
        json.set("player_b", game.b != null ? user(game.b, viewer) : null);
        json.put("score_a", game.scoreA);
        json.put("score_b", game.scoreB);
        json.set("tournament", game.tournament != null ? tournament(game.tournament, viewer, false) : null);
        json.put("currentround", game.rounds.size());
        json.put("numberrounds", game.numberrounds);
        json.put("jokers", game.single() ? game.jokers : null);
        json.put("updated_at", game.updatedAt);
        json.put("expire_time", game.expireTime != 0 ? game.expireTime : null);
        ArrayNode rounds = json.putArray("rounds");
        for (Round round : game.rounds) {
            ObjectNode r = rounds.addObject();
            r.put("id", round.id);
            r.set("category", category(round.category));
            r.put("current_subround", 1);
            r.put("time_left", mRoundTime);
            ObjectNode subround = r.putArray("subrounds").addObject();
            subround.put("id", round.subId);
            ObjectNode question = subround.putObject("question");
            question.put("id", round.question.id);
            question.put("mainquestion", round.question.texts[0]);
            question.put("description", round.question.texts[1]);
            for (int i = 0; i < 6; i++) {
                question.put("question" + (i + 1), round.question.texts[2 + 2 * i]);
                question.put("answer" + (i + 1), round.question.texts[3 + 2 * i]);
            }
            ArrayNode plays = subround.putArray("plays");
            for (Play play : round.plays) {
                ObjectNode pj = plays.addObject();
                pj.put("id", play.id);
                pj.set("user", user(play.user, viewer));
                pj.put("state", play.played ? "PLAYED" : "NOT_PLAYED");
                pj.put("jokers", play.jokers);
                if (play.played) {
                    pj.put("played", true);
                    pj.put("time", play.time);
                    for (int i = 0; i < 6; i++) pj.put("question" + (i + 1), play.answers[i]);
                }
            }
        }
        return json;
    }

    private ObjectNode tournament(Tournament tournament, User viewer, boolean deep) {
        String[] status = status(tournament, viewer);
        ObjectNode json = sMapper.createObjectNode();
        json.put("id", tournament.id);
        json.put("state", status[0]);
        json.put("substate", status[1]);
        json.put("numberrounds", tournament.numberrounds);
        json.put("created_at", tournament.createdAt);
        json.put("updated_at", tournament.updatedAt);
        json.put("users_started", tournament.players.size());
        if (deep) {
            ArrayNode rounds = json.putArray("rounds");
            for (Game game : tournament.games) {
                if (game.has(viewer)) rounds.add(game(game, viewer));
            }
            Game latest = latest(tournament, viewer);
            json.set("currentround", latest != null ? game(latest, viewer) : null);
        }
        return json;
    }

    private ObjectNode tvQuestion(TvQuestion tv, User viewer) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        ObjectNode json = sMapper.createObjectNode();
        json.put("id", tv.id);
        json.put("title", tv.title);
        json.put("description", tv.description);
        json.put("starttime", format.format(tv.start));
        json.put("endtime", format.format(tv.end));
        json.put("played", tv.answers.containsKey(viewer.id));
        json.put("submitted", tv.details.containsKey(viewer.id));
        return json;
    }

    /////////////////////////////////////////////////////////////////
    // Helpers
    /////////////////////////////////////////////////////////////////

    private void category(String name, String theme, String[]... questions) {
        Category category = new Category();
        category.id = mNextId++;
        category.name = name;
        category.theme = theme;
        for (String[] texts : questions) {
            Question question = new Question();
            question.id = mNextId++;
            question.texts = texts;
            category.questions.add(question);
        }
        mCategories.put(category.id, category);
    }

    private static int themeColour(String theme) {
        switch (theme) {
            case "ORANGE": return 0xE19034;
            case "GREEN": return 0x27651C;
            case "BLUE": return 0x25528B;
            case "RED": return 0xC82819;
            case "TURQUOISE": return 0x09A097;
            default: return 0x8A68B5;
        }
    }

    static String param(Map<String, List<String>> p, String name) {
        List<String> values = p.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static int intParam(Map<String, List<String>> p, String name) {
        try {
            return Integer.parseInt(param(p, name).trim());
        } catch (RuntimeException e) {
            throw new Fault(1001, "Ongeldige parameter: " + name);
        }
    }
}
