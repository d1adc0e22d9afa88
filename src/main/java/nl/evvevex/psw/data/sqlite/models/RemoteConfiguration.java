/*
 * Configuration that Jackson reads from JSON and ORMLite stores in its own table. Unknown JSON
 * keys are ignored. A key missing from the JSON leaves the field at the default set here.
 * game_settings is stored as a foreign key to a GameSettings row, so GameSettings' own defaults
 * apply in the same way.
 */
package nl.evvevex.psw.data.sqlite.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import nl.evvevex.psw.data.sqlite.models.game.GameSettings;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class RemoteConfiguration {

	/**
	 * The database assigns this id on insert, and no JSON property maps to it.
	 */
	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public String push_alias_prefix = "psw-live";

	@JsonProperty("information_page_url")
	@DatabaseField
	public String information_page_url = "https://app.example/static/informatie.html";

	@JsonProperty("voorwaarden_page_url")
	@DatabaseField
	public String voorwaarden_page_url = "https://app.example/static/algemene_voorwaarden.html";

	/**
	 * RemoteConfigurationProvider refreshes the GameSettings row whenever it reads this
	 * configuration from the database.
	 */
	@JsonProperty("game_settings")
	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, index = true)
	public GameSettings game_settings = new GameSettings();

	@JsonProperty("faq_page_url")
	@DatabaseField
	public String faq_page_url = "https://app.example/static/faq.html";
}
