// Data of the Places stand-in (Google's place search, not reachable here): the places it knows, each
// id, name, area, country code, latitude, longitude.
package com.google.android.libraries.places.api;

final class PlaceList {
    /**
     * Predictions and fetches come only from these fixed rows, unlike the Places service, which
     * searches its own worldwide place data.
     */
    static final String[][] ROWS = {
            {"hk-tst-promenade", "Tsim Sha Tsui Promenade", "Tsim Sha Tsui, Kowloon, Hong Kong", "HK", "22.2936", "114.1722"},
            {"hk-kowloon-park", "Kowloon Park", "Tsim Sha Tsui, Kowloon, Hong Kong", "HK", "22.3007", "114.1700"},
            {"hk-science-museum", "Hong Kong Science Museum", "Tsim Sha Tsui East, Kowloon, Hong Kong", "HK", "22.3011", "114.1776"},
            {"hk-mong-kok", "Mong Kok Stadium", "Mong Kok, Kowloon, Hong Kong", "HK", "22.3228", "114.1709"},
            {"hk-kowloon-tong", "Kowloon Tong Garden", "Kowloon Tong, Kowloon, Hong Kong", "HK", "22.3370", "114.1760"},
            {"hk-wong-tai-sin", "Wong Tai Sin Temple", "Wong Tai Sin, Kowloon, Hong Kong", "HK", "22.3420", "114.1930"},
            {"hk-victoria-park", "Victoria Park", "Causeway Bay, Hong Kong Island, Hong Kong", "HK", "22.2820", "114.1887"},
            {"hk-central-library", "Hong Kong Central Library", "Causeway Bay, Hong Kong Island, Hong Kong", "HK", "22.2800", "114.1910"},
            {"hk-hong-kong-park", "Hong Kong Park", "Admiralty, Hong Kong Island, Hong Kong", "HK", "22.2772", "114.1615"},
            {"hk-botanical-gardens", "Zoological and Botanical Gardens", "Central, Hong Kong Island, Hong Kong", "HK", "22.2785", "114.1558"},
            {"hk-central-pier", "Central Pier", "Central, Hong Kong Island, Hong Kong", "HK", "22.2870", "114.1610"},
            {"hk-kennedy-town", "Kennedy Town Promenade", "Kennedy Town, Hong Kong Island, Hong Kong", "HK", "22.2830", "114.1270"},
            {"hk-quarry-bay-park", "Quarry Bay Park", "Quarry Bay, Hong Kong Island, Hong Kong", "HK", "22.2880", "114.2130"},
            {"hk-ocean-park", "Ocean Park", "Aberdeen, Hong Kong Island, Hong Kong", "HK", "22.2467", "114.1757"},
            {"hk-repulse-bay", "Repulse Bay Beach", "Repulse Bay, Hong Kong Island, Hong Kong", "HK", "22.2366", "114.1968"},
            {"hk-stanley-plaza", "Stanley Plaza", "Stanley, Hong Kong Island, Hong Kong", "HK", "22.2185", "114.2100"},
            {"hk-sha-tin-park", "Sha Tin Park", "Sha Tin, New Territories, Hong Kong", "HK", "22.3820", "114.1880"},
            {"hk-tai-po-waterfront", "Tai Po Waterfront Park", "Tai Po, New Territories, Hong Kong", "HK", "22.4500", "114.1790"},
            {"hk-tsuen-wan-park", "Tsuen Wan Park", "Tsuen Wan, New Territories, Hong Kong", "HK", "22.3690", "114.1130"},
            {"hk-yuen-long-park", "Yuen Long Park", "Yuen Long, New Territories, Hong Kong", "HK", "22.4400", "114.0190"},
            {"hk-sai-kung-waterfront", "Sai Kung Waterfront Park", "Sai Kung, New Territories, Hong Kong", "HK", "22.3810", "114.2730"},
            {"hk-tseung-kwan-o", "Tseung Kwan O Waterfront Park", "Tseung Kwan O, New Territories, Hong Kong", "HK", "22.3076", "114.2600"},
            {"hk-disneyland", "Hong Kong Disneyland", "Lantau Island, New Territories, Hong Kong", "HK", "22.3130", "114.0413"},
            {"hk-tung-chung", "Tung Chung North Park", "Tung Chung, Lantau Island, Hong Kong", "HK", "22.2890", "113.9410"},
            {"mo-senado-square", "Senado Square", "Macau", "MO", "22.1935", "113.5399"},
            {"cn-shenzhen-bay-park", "Shenzhen Bay Park", "Nanshan, Shenzhen, Guangdong, China", "CN", "22.5100", "113.9500"},
            {"gb-victoria-park", "Victoria Park", "Hackney, London, United Kingdom", "GB", "51.5362", "-0.0396"},
    };

    private PlaceList() {
    }
}
